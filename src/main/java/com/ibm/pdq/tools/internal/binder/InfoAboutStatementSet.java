/*
 * Describes one statement set from a pureQuery XML file, or the synthetic "defaultOptions" entry,
 * and renders it as text for an observed bind properties file. Each entry becomes a "key =" line
 * followed by configureWarning values and raw bind options, then a single '#' comment holding
 * warnings and informational tokens. The public constructor reads attributes from the first
 * package child of a statementSet element. constructDefaultOptions merges the SR info of many sets
 * into one default entry. addStatementSetToObservedBindProps gathers the pieces, lets
 * SRInfoAboutStatementSet fill shared buffers, and then passes them to getBindOptionsLine, which
 * also raises flags on the warnings object.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

class InfoAboutStatementSet
{
	final boolean isDefaultOptions_;
	final String optionsFileLineKey_; // LHS of an equal sign.
	final StatementBinderHelper.ConfigureStatusValues configureStatus_;
	final boolean isBindable_;
	final String sqlGroupedByStringsValue_;
	final String sqlGroupedByJavaPackageValue_;
	/**
	 * Null only for the default entry when SR info was not requested, which is why every use
	 * checks for null first.
	 */
	final SRInfoAboutStatementSet srInfoAboutStatementSet_;

	// This is the constructor used when processing a <statementSet> element.
	protected InfoAboutStatementSet(String pureQueryXmlFilePath, XmlFileHelper xmlFileHelper,
			Element statementSetElement)
	{
		// Checked before any attribute is read, so a missing element gives error 11082 rather than
		// a NullPointerException.
		if(null == statementSetElement)
			throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(
					Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"), null,
					11082);
		// Only the first package element is used.
		Element packageElement = (Element)statementSetElement.getElementsByTagName("package").item(0);

		isDefaultOptions_ = false;
		final String basePackageName = packageElement.getAttribute("name");
		// For a file path app.pdqxml and a package name MYPKG, the key is "app.pdqxml:MYPKG".
		optionsFileLineKey_ = pureQueryXmlFilePath + ':' + basePackageName;
		configureStatus_ = StatementBinderHelper.ConfigureStatusValues.getValueOf(statementSetElement
			.getAttribute("configureStatus"));
		isBindable_ = XmlFileHelper.isBindable(packageElement);
		sqlGroupedByStringsValue_ = packageElement
			.getAttribute("SQLGroupedByStrings");
		sqlGroupedByJavaPackageValue_ = packageElement
			.getAttribute("SQLGroupedByJavaPackages");

		// The SR info gets the same key and bindability, so what it contributes lines up with this
		// set's line.
		srInfoAboutStatementSet_ = new SRInfoAboutStatementSet(optionsFileLineKey_, isBindable_,
			statementSetElement, packageElement, pureQueryXmlFilePath, xmlFileHelper);
	}

	// This is the constructor used for generating the "defaultOptions" line.
	private InfoAboutStatementSet(boolean isDefaultOptions,
			SRInfoAboutStatementSet srInfoAboutStatementSet)
	{
		// Only true is accepted, so this constructor can only build the default entry; false
		// throws error 11083.
		if( ! isDefaultOptions)
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
					Messages.getText("ERR_INVALID_SWITCH_CASE", isDefaultOptions), null,
					11083);
		isDefaultOptions_ = true;
		optionsFileLineKey_ = "defaultOptions";
		configureStatus_ = null;
		sqlGroupedByStringsValue_ = null;
		sqlGroupedByJavaPackageValue_ = null;

		// The default entry counts as bindable, so its configureWarning values, bind options and
		// indented lines are written.
		isBindable_ = true;
		srInfoAboutStatementSet_ = srInfoAboutStatementSet;
	}

	/**
	 * Gathers the non-null SR info of each set and merges it under the "defaultOptions" key. When
	 * includeSRInfoInDefaultOptions is false, the result has no SR info and its line carries only
	 * what getBindOptionsLine produces from empty buffers.
	 */
	public static InfoAboutStatementSet constructDefaultOptions(List<InfoAboutStatementSet> statementSets,
			boolean includeSRInfoInDefaultOptions)
	{
		SRInfoAboutStatementSet combinedSRInfo = null;
		if(includeSRInfoInDefaultOptions)
		{
			List<SRInfoAboutStatementSet> srInfoAboutStatementSets = new ArrayList<SRInfoAboutStatementSet>();
			for(InfoAboutStatementSet infoAboutStatementSet : statementSets)
			{
				if(null != infoAboutStatementSet.srInfoAboutStatementSet_)
				{
					srInfoAboutStatementSets.add(infoAboutStatementSet.srInfoAboutStatementSet_);
				}
			}
			combinedSRInfo = SRInfoAboutStatementSet.combineSRInfo("defaultOptions",
				srInfoAboutStatementSets);
		}
		return new InfoAboutStatementSet(true, combinedSRInfo);
	}

	/**
	 * Returns one or more lines joined by XmlTags.CRLF: an optional intro line, the "key =" line,
	 * and then the indented lines, which are written only for bindable sets.
	 */
	public String addStatementSetToObservedBindProps(
			WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility,
			boolean includeSRInfo)
	{
		// Collects the pieces of the statement set line, then builds
		// "<key> = <configureWarning> <bindOptions> # <comments>".
		StringBuilder introMessage = new StringBuilder(); // may be empty
		// Things that don't have a direct analogy to bind options:
		List<PossibleArgs.PredefinedOptionValues> configureWarningValues = new ArrayList<PossibleArgs.PredefinedOptionValues>(); // may be empty
		List<String> commentInfos = new ArrayList<String>(); // information or informational
		// warnings (e.g. statementSet line)
		List<String> commentWarnings = new ArrayList<String>();
		StringBuilder bindOptionsValueIfOnlyOne = new StringBuilder();
		// These lines occur in the file after the statementSet line.
		List<String> indentedCommentedBindOptionsBelowStatementSetLine = new ArrayList<String>();

		if( ! isDefaultOptions_)
		{
			// configureStatus is written only when it is FINAL, and isBindable only when it is
			// false, so the default values add no noise.
			if(StatementBinderHelper.ConfigureStatusValues.FINAL == configureStatus_)
				commentInfos.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat(
					"configureStatus", configureStatus_.toString()));
			if( ! isBindable_)
				commentInfos.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat(
					"isBindable", XmlTags.getStringValueOfBoolean(isBindable_)));
			if(XmlFileHelper.isAttributeSet(sqlGroupedByStringsValue_))
				commentInfos.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat(
					"SQLGroupedByStrings", sqlGroupedByStringsValue_));
			if(XmlFileHelper.isAttributeSet(sqlGroupedByJavaPackageValue_))
				commentInfos.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat(
					"SQLGroupedByJavaPackages", sqlGroupedByJavaPackageValue_));
		}
		// The SR info appends into these buffers in place, so it must run before
		// getBindOptionsLine reads them.
		if(includeSRInfo && (null != srInfoAboutStatementSet_))
		{
			srInfoAboutStatementSet_.addInfoToObservedBindPropsStatementSet(
				warningsIdentifiedByConfigureUtility, isDefaultOptions_, introMessage,
				configureWarningValues, commentInfos, commentWarnings, bindOptionsValueIfOnlyOne,
				indentedCommentedBindOptionsBelowStatementSetLine, includeSRInfo);
		}

		final StringBuilder linesForStatementSet = new StringBuilder();
		if(0 < introMessage.length()) // may add leading comment
			linesForStatementSet.append(introMessage.toString()).append(XmlTags.CRLF);
		linesForStatementSet.append(optionsFileLineKey_).append(" =");
		final String configureWarningsBindOptionsAndComments = getBindOptionsLine(
			warningsIdentifiedByConfigureUtility, " ", configureWarningValues,
			bindOptionsValueIfOnlyOne.toString(), commentWarnings, commentInfos, isBindable_);
		// A null or empty result still leaves "key = " with a trailing space, so the line keeps
		// its "key =" form.
		if((null != configureWarningsBindOptionsAndComments)
			&& (0 < configureWarningsBindOptionsAndComments.length()))
			linesForStatementSet.append(configureWarningsBindOptionsAndComments);
		else
			linesForStatementSet.append(' '); // in lieu of bindOptions

		// Indented lines from the SR info are dropped for non-bindable sets, in the same way
		// getBindOptionsLine drops their bind options.
		if(isBindable_ && (0 < indentedCommentedBindOptionsBelowStatementSetLine.size()))
		{
			for(String comment : indentedCommentedBindOptionsBelowStatementSetLine)
				linesForStatementSet.append(XmlTags.CRLF).append(comment);
		}
		return linesForStatementSet.toString();
	}

	// The first parameter can be null. Returns null if nothing is to be written.
	protected static String getBindOptionsLine(
			WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility,
			String initialPrefix, List<PossibleArgs.PredefinedOptionValues> configureWarningValues,
			String bindOptionsString, List<String> commentWarnings, List<String> commentInfos,
			boolean isBindableStatementSet)
	{
		// Example for a bindable set with one configureWarning value V, bind options "-x y" and
		// one info token t: the result is " <configureWarning option name> V -x y # <info prefix>
		// t". The initialPrefix " " is inserted at the front only when something was written.
		final StringBuilder buffer = new StringBuilder(); // empty but not null
		// ORDER IS: configureWarning, bindOptions(raw), then other stuff in comments.
		// configureWarning and bindOptions are only written for bindable statement sets.
		if(isBindableStatementSet && (null != configureWarningValues)
			&& (0 < configureWarningValues.size()))
		{
			// Records for the caller that a configureWarning option appeared in the output.
			if(null != warningsIdentifiedByConfigureUtility)
				warningsIdentifiedByConfigureUtility.foundConfigureWarningOption_ = true;
			if(0 < buffer.length())
				buffer.append(' ');
			buffer.append(PossibleArgs.CONFIGURE_WARNING.externalOptionName());
			for(PossibleArgs.PredefinedOptionValues value : configureWarningValues)
				buffer.append(' ').append(value.getOptionValue());
		}
		if(isBindableStatementSet && (null != bindOptionsString)
			&& (0 < bindOptionsString.length()))
		{
			if(0 < buffer.length())
				buffer.append(' ');
			buffer.append(bindOptionsString);
		}
		// All comments share a single '#' and at most one info prefix.
		boolean commentStartAppended = false, // nothing appended
		appendedInfoComment = false; // nothing appended
		// This one only has Warnings
		if((null != commentWarnings) && (0 < commentWarnings.size()))
		{
			// Records that warning text was written, even when it is later shown under the info
			// prefix.
			if(null != warningsIdentifiedByConfigureUtility)
				warningsIdentifiedByConfigureUtility.foundWARNINGText_ |= true;
			if(0 < buffer.length())
				buffer.append(' ');
			if( ! commentStartAppended)
			{
				buffer.append('#').append(' ');
				commentStartAppended = true;
			}
			// When the set is not bindable, warnings are shown under the info prefix.
			// appendedInfoComment then stops the info block below from repeating that prefix.
			if(isBindableStatementSet)
				buffer.append(ObservedBindPropsGenerator.commentPrefixWarning_);
			else // warnings on a non-bindable statement set are shown as information
			{
				if( ! appendedInfoComment)
				{
					buffer.append(ObservedBindPropsGenerator.commentPrefixInfo_);
					appendedInfoComment = true;
				}
			}
			for(String comment : commentWarnings)
				buffer.append(' ').append(comment);
		}
		// These are informational
		if((null != commentInfos) && (0 < commentInfos.size()))
		{
			// If warnings already opened the '#', the info tokens continue in the same comment.
			// For a bindable set this gives "# <warning prefix> w <info prefix> i".
			if( ! commentStartAppended)
			{
				if(0 < buffer.length())
					buffer.append(' ');
				buffer.append('#');
				commentStartAppended = true;
			}
			if( ! appendedInfoComment)
			{
				buffer.append(' ').append(ObservedBindPropsGenerator.commentPrefixInfo_);
				appendedInfoComment = true;
			}
			for(String comment : commentInfos)
				buffer.append(' ').append(comment);
		}
		// An empty buffer gives null, so the caller can tell that nothing was written.
		if(0 < buffer.length())
		{
			buffer.insert(0, initialPrefix);
			return buffer.toString();
		}
		else
			return null;
	}
}
