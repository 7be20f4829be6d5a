package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.hql.classic.QueryTranslatorImpl;
import org.hibernate.loader.OuterJoinLoader;
import org.hibernate.loader.hql.QueryLoader;
import org.hibernate.persister.entity.Loadable;

/**
 * Provides a way to store entities interms of their relations after parsing
 * through the hibernate objects 
 *
 */

public class QueryRelationship {
	
	/**
	 * represents the relations return by the query
	 */
	private List<Relationship> relationshipList = new ArrayList<Relationship>();
	
	/** Name of the root entity for this query */
	private String rootParent;
	
	// Loaders set when the relationship is identified for this query
	OuterJoinLoader ojl = null;
	/**
	 * Loader references are cleared by releaseLoaderRefs once the result set is closed.
	 */
	QueryLoader ql = null;
	Loadable[] loaders = null;
	QueryTranslatorImpl qTranslaterImpl = null;
	
	public Loadable[] getLoaders() {
		return loaders;
	}
	public void setLoaders(Loadable[] loaders) {
		this.loaders = loaders;
	}
	public OuterJoinLoader getOjl() {
		return ojl;
	}
	public void setOjl(OuterJoinLoader ojl) {
		this.ojl = ojl;
	}
	public QueryLoader getQl() {
		return ql;
	}
	
	public QueryTranslatorImpl getQTranslaterImpl() {
		return qTranslaterImpl;
	}
	public void setQTranslaterImpl(QueryTranslatorImpl qt) {
		this.qTranslaterImpl = qt;
	}
	public void setQl(QueryLoader ql) {
		this.ql = ql;
	}
	
	/**
	 * Drops loader references only; the translator and relationship list are kept.
	 */
	public void releaseLoaderRefs() {
		this.ojl = null;
		this.ql = null;
		this.loaders = null;
	}
	/**
	 * Constructor which populates the relationship list and root parent entity
	 * @param relList			List of all the relationships
	 * @param rootParentObj		Root parent entity 
	 */
	public QueryRelationship(List<Relationship> relList, String rootParentObj) {
		this.relationshipList = relList;
		this.rootParent = rootParentObj;
	}
	public List<Relationship> getRelationshipList() {
		return relationshipList;
	}
	public void setRelationshipList(List<Relationship> relationshipList) {
		this.relationshipList = relationshipList;
	}
	
	public String getRootParent() {
		return rootParent;
	}
	
	public void setRootParent(String rootParent) {
		this.rootParent = rootParent;
	}

}
