package com.ibm.pdq.cmx.internal.controller;
