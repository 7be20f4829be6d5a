/*
 * Builds, for each Hibernate outer-join load, a list of Relationship pairs that say which entity
 * is fetched and from which parent entity. The list is published in the shared static map under
 * the Loadable[] array being loaded. Non-public Hibernate members are reached through reflective
 * handles resolved once in the static initializer. instrumentMergeOuterJoin first asks
 * QueryCollectorImpl for its stored auto-tune settings, then picks the root entity name by
 * join-walker type and walks the associations in order. Each association's right-hand alias is
 * mapped to its entity name, so later associations can find their parent through their left-hand
 * alias, as getRelationShip does.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.Relationship;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.loader.AbstractEntityJoinWalker;
import org.hibernate.loader.JoinWalker;
import org.hibernate.loader.OuterJoinableAssociation;
import org.hibernate.loader.collection.BasicCollectionJoinWalker;
import org.hibernate.loader.collection.OneToManyJoinWalker;
import org.hibernate.loader.criteria.CriteriaJoinWalker;
import org.hibernate.loader.entity.CascadeEntityJoinWalker;
import org.hibernate.loader.entity.EntityJoinWalker;
import org.hibernate.persister.collection.AbstractCollectionPersister;
import org.hibernate.persister.collection.BasicCollectionPersister;
import org.hibernate.persister.collection.OneToManyPersister;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.persister.entity.Joinable;
import org.hibernate.persister.entity.JoinedSubclassEntityPersister;
import org.hibernate.persister.entity.Loadable;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.persister.entity.UnionSubclassEntityPersister;
import org.hibernate.type.AnyType;
import org.hibernate.type.AssociationType;
import org.hibernate.type.CollectionType;
import org.hibernate.type.EntityType;
import org.hibernate.type.ManyToOneType;
import org.hibernate.type.OneToOneType;
import org.hibernate.type.Type;
import org.slf4j.Logger;

@SuppressWarnings({ "rawtypes", "unused" })
public class MergeOuterJoin {								

	// Keyed by the Loadable[] array itself; arrays use identity equality, so only the same array
	// instance finds an entry, and each put for that instance replaces the earlier list. The
	// HashMap is wrapped in a synchronized map so each single call locks.
	public static Map<Loadable[], List<Relationship>> objectNavigationRelationShip = Collections.synchronizedMap(new HashMap<Loadable[], List<Relationship>>());	
	
	// Reflective handles filled by the static block; they stay null if that block's lookup fails,
	// and every later use relies on them having been set.
	private static Method EntityJoinWalkerGetPersister = null;
	private static Field lhsAlias = null;
	private static Field oneToManyPersister = null;
	private static Field collectionPersister = null;

	private static final Logger logger = (Logger) LoggerFactoryImpl.getLogger();
	
	// Reflective access to non-public Hibernate members
	static {
		try {
			// A null parameter-type array is treated as no parameters, so this selects the
			// no-argument getPersister.
			Class[] classArray = (Class[])null;
			 EntityJoinWalkerGetPersister = AbstractEntityJoinWalker.class.getDeclaredMethod("getPersister", classArray);
			 EntityJoinWalkerGetPersister.setAccessible(true);
			 
			 lhsAlias = OuterJoinableAssociation.class.getDeclaredField("lhsAlias");
			 lhsAlias.setAccessible(true);
			 
			 oneToManyPersister = OneToManyJoinWalker.class.getDeclaredField("oneToManyPersister");
			 oneToManyPersister.setAccessible(true);
			 
			 collectionPersister = BasicCollectionJoinWalker.class.getDeclaredField("collectionPersister");
			 collectionPersister.setAccessible(true);
		} catch (Exception e) {
			// Failures are logged rather than rethrown, so the class still loads and any handle
			// not yet assigned remains null.
			RuntimeException r = new RuntimeException(e);
			logger.error(e.getMessage(), r);
		}
	}

	// Dispatches on the concrete join-walker type; walkers of any other type only trigger the
	// settings lookup and record nothing. Reflective calls made directly in this method are not
	// caught, so their failures reach the caller as the declared Exception.
	public static void instrumentMergeOuterJoin (JoinWalker joinWalker, SessionFactoryImplementor sessionFactoryImplementor, List<OuterJoinableAssociation> outerJoinableAssociations, Loadable[] loading)
			throws Exception 
	{
		//Get previously stored auto-tune settings
		SessionFactory sessionFactory = (SessionFactory) sessionFactoryImplementor;
		// Runs before the type check, so it happens for every join walker, including types this
		// method otherwise ignores.
		QueryCollectorImpl.getQueryCollectorImpl().getAutoTuneSettingsBeforeBatcher(sessionFactory);

		// The cast below requires these three walkers to be AbstractEntityJoinWalker subclasses;
		// their persister supplies the root entity name, and the association walk is delegated.
		if ((joinWalker instanceof EntityJoinWalker || joinWalker instanceof CriteriaJoinWalker || joinWalker instanceof CascadeEntityJoinWalker)){
			//Relationship between entity and its all associated entities a child array until no further childs are present
			AbstractEntityJoinWalker ejw = (AbstractEntityJoinWalker) joinWalker;
			
			// Calls the non-public getPersister on this walker with no arguments.
			EntityPersister ep = (EntityPersister)EntityJoinWalkerGetPersister.invoke(ejw);
			 String entityName = ep.getEntityName();
			 
			getRelationshipListFromJoinWalker(joinWalker, loading, entityName, outerJoinableAssociations);
		}


		else if(joinWalker instanceof OneToManyJoinWalker){
			OneToManyJoinWalker oneToManyJoinWalker = (OneToManyJoinWalker)joinWalker;

		// The collection persister is read from the walker's private field through the reflective
		// handle.
		OneToManyPersister onetomanypersister = (OneToManyPersister) oneToManyPersister.get(oneToManyJoinWalker);
		// The root name starts as the element node name and is replaced by the associated entity
		// name when the persister's type is an entity type.
		String entityName = onetomanypersister.getElementNodeName();

		if(onetomanypersister.getType() instanceof EntityType){						//type can be EntityType, AnyType, or ManyToAnyType
			EntityType entityType_ = (EntityType)onetomanypersister.getType();
			entityName = entityType_.getAssociatedEntityName();
		}

		// Maps each association's right-hand alias to the entity name recorded for it, so a later
		// association whose left-hand alias matches finds its parent.
		Map<String, String> entityNameToTableName = new HashMap<String, String>();
		List <Relationship>relationshipList = new ArrayList<Relationship>();

			// Associations are processed in list order; a parent is found by alias only if its
			// association came earlier, otherwise getRelationShip falls back to the root name.
			for(int i=0;i<outerJoinableAssociations.size();i++){
				String rhsAlias = outerJoinableAssociations.get(i).getRHSAlias();
				// lhsAlias is not public on OuterJoinableAssociation, so it is read through the
				// reflective field handle.
				String lhsalias = (String) lhsAlias.get(outerJoinableAssociations.get(i));
				Joinable joinable = outerJoinableAssociations.get(i).getJoinable();

				if(joinable instanceof AbstractCollectionPersister){

					AbstractCollectionPersister abstractCollectionPersister = (AbstractCollectionPersister)joinable;

					if(abstractCollectionPersister instanceof OneToManyPersister)
					{
						OneToManyPersister oneToManyPersister = (OneToManyPersister)abstractCollectionPersister;
						String elementNodeName = oneToManyPersister.getElementNodeName();

						entityNameToTableName.put(rhsAlias,elementNodeName); 		//get table mapping of the related entity with the parent entity

						// For example, if entry 0 has right-hand alias a1 for entity A and entry 1
						// has left-hand alias a1 for entity B, the pairs become (A, root) then (B,
						// A).
						Relationship relationship = getRelationShip(elementNodeName, i, entityName, entityNameToTableName, lhsalias, relationshipList);
						
						relationshipList.add(relationship);
					}else if(abstractCollectionPersister instanceof BasicCollectionPersister){
						// Basic collections, joined and union subclasses, and collection- or
						// any-typed associations are only logged and add no pair, so an
						// association under one of them finds no parent by alias and falls back to
						// the root.
						logger.error("BasicCollectionPersister not handled . Line No.: 241");
					}
				}else if(joinable instanceof AbstractEntityPersister){
					AbstractEntityPersister abstractEntityPersister = (AbstractEntityPersister)joinable;
					if(abstractEntityPersister instanceof SingleTableEntityPersister){
						SingleTableEntityPersister singleTableEntityPersister = (SingleTableEntityPersister)abstractEntityPersister;

						AssociationType associationType = outerJoinableAssociations.get(i).getJoinableType();
						// Only one-to-one and many-to-one entity types add a pair; other entity
						// types are passed over without a log entry.
						if(associationType instanceof EntityType){
							EntityType entityType = (EntityType) associationType;
							if( entityType instanceof OneToOneType ) {
								OneToOneType oneToOneType = (OneToOneType ) entityType;
								String associatedEntityName = oneToOneType.getAssociatedEntityName();

								entityNameToTableName.put(rhsAlias, associatedEntityName);

								Relationship relationship = getRelationShip(associatedEntityName, i, entityName, 
										entityNameToTableName, lhsalias, relationshipList);
								
								
								relationshipList.add(relationship);
							}else if( entityType instanceof ManyToOneType ) {
								ManyToOneType manyToOneType = (ManyToOneType) entityType;;
								String associatedEntityName = manyToOneType.getAssociatedEntityName();

								entityNameToTableName.put(rhsAlias, associatedEntityName);

								Relationship relationship = getRelationShip(associatedEntityName, i, entityName, 
										entityNameToTableName, lhsalias, relationshipList);

								relationshipList.add(relationship);
							}	
						}else if(associationType instanceof CollectionType){
							CollectionType collectionType = (CollectionType)associationType;
							logger.error("CollectionType not handled.Line No : 272");
						}else if(associationType instanceof AnyType){
							AnyType anyType = (AnyType)associationType;
							logger.error("AnyType not handled. Line No: 279");
						}
					}else if(abstractEntityPersister instanceof JoinedSubclassEntityPersister){
						logger.error("JoinedSubClassEntityPersister not handled. Line No: 285");
					}else if(abstractEntityPersister instanceof UnionSubclassEntityPersister){
						logger.error("UnionSubClassEntityPersister not handled. Line No: 290");
					}	

				}
			}
			// The root entity is appended last with a null parent, marking the top of the chain.
			Relationship relationShip = new Relationship(entityName, null);
			relationshipList.add(relationShip);

			// Replaces any earlier list stored for this same array instance.
			objectNavigationRelationShip.put(loading, relationshipList);	  

		}else if(joinWalker instanceof BasicCollectionJoinWalker){

			BasicCollectionJoinWalker basicCollectionJoinWalker = (BasicCollectionJoinWalker)joinWalker;
			// Here the root is the owner entity of the basic collection, read through the private
			// collectionPersister field.
			BasicCollectionPersister basicCollectionPersister = (BasicCollectionPersister) collectionPersister.get(basicCollectionJoinWalker);
			String entityName = basicCollectionPersister.getOwnerEntityName();
			Map<String, String> entityNameToTableName = new HashMap<String, String>();
			List <Relationship>relationshipList = new ArrayList<Relationship>();

			// Same per-association handling as the one-to-many branch, with the entity-persister
			// test written as a separate if.
			for(int i=0;i<outerJoinableAssociations.size();i++){
				String rhsAlias = outerJoinableAssociations.get(i).getRHSAlias();
				String lhsalias = (String) lhsAlias.get(outerJoinableAssociations.get(i));
				Joinable joinable = outerJoinableAssociations.get(i).getJoinable();

				if(joinable instanceof AbstractCollectionPersister){

					AbstractCollectionPersister abstractCollectionPersister = (AbstractCollectionPersister)joinable;

					if(abstractCollectionPersister instanceof OneToManyPersister)
					{
						OneToManyPersister oneToManyPersister = (OneToManyPersister)abstractCollectionPersister;
						String elementNodeName = oneToManyPersister.getElementNodeName();
						entityNameToTableName.put(rhsAlias,elementNodeName); 		//get table mapping of the related entity with the parent entity

						Relationship relationship = getRelationShip(elementNodeName, i, entityName, entityNameToTableName, lhsalias, relationshipList);
						relationshipList.add(relationship);
					}else if(abstractCollectionPersister instanceof BasicCollectionPersister){
						logger.error("BasicCollectionPersister not handled . Line No.: 286");
					}
				}

				if(joinable instanceof AbstractEntityPersister){
					AbstractEntityPersister abstractEntityPersister = (AbstractEntityPersister)joinable;
					if(abstractEntityPersister instanceof SingleTableEntityPersister){
						SingleTableEntityPersister singleTableEntityPersister = (SingleTableEntityPersister)abstractEntityPersister;

						AssociationType associationType = outerJoinableAssociations.get(i).getJoinableType();

						if(associationType instanceof EntityType){
							EntityType entityType = (EntityType) associationType;
							if( entityType instanceof OneToOneType ) {
								OneToOneType oneToOneType = (OneToOneType)entityType;
								String associatedEntityName = oneToOneType.getAssociatedEntityName();

								entityNameToTableName.put(rhsAlias, associatedEntityName);

								Relationship relationship = getRelationShip(associatedEntityName, i, entityName,
										entityNameToTableName, lhsalias, relationshipList);
								relationshipList.add(relationship);
							}else if( entityType instanceof ManyToOneType ) {
								ManyToOneType manyToOneType = (ManyToOneType) entityType;;
								String associatedEntityName = manyToOneType.getAssociatedEntityName();

								entityNameToTableName.put(rhsAlias, associatedEntityName);

								Relationship relationship = getRelationShip(associatedEntityName, i, entityName,
										entityNameToTableName, lhsalias, relationshipList);
								relationshipList.add(relationship);
							}	
						}else if(associationType instanceof CollectionType){
							CollectionType collectionType = (CollectionType)associationType;
							logger.error("CollectionType not handled.Line No : 328");
						}else if(associationType instanceof AnyType){
							AnyType anyType = (AnyType)associationType;
							logger.error("AnyType not handled. Line No: 337");
						}

					}else if(abstractEntityPersister instanceof JoinedSubclassEntityPersister){
						logger.error("JoinedSubClassEntityPersister not handled. Line No: 344");
					}else if(abstractEntityPersister instanceof UnionSubclassEntityPersister){
						logger.error("UnionSubClassEntityPersister not handled. Line No: 350");
					}
				}
			}

			// Unlike the other two branches, no (root, null) entry is appended before the list is
			// stored.
			objectNavigationRelationShip.put(loading, relationshipList);	


		}
	}

	// Builds one (entity, parent) pair. For the first association (i == 0) the parent is always
	// the root entity name; for later ones it is the name mapped to lhsalias, or the root name
	// when that alias has no entry. For example, with the map {a1 -> A} and i = 2, lhsalias a1
	// gives parent A, while an unmapped alias such as the root's own gives the root name.
	public static Relationship getRelationShip(
			String elementNodeName, int i, String entityName, Map<String, String> entityNameToTableName, String lhsalias, List<Relationship> relationShipList) {
		
		Relationship relationship = null;
		String entity = null;
		String parent = null;
		if(i==0){
			entity = elementNodeName;
			parent = entityName;
			relationship = new Relationship(entity, parent);
		}else{
			entity = elementNodeName;
			parent = entityNameToTableName.get(lhsalias);
			if(parent==null){
				parent = entityName;
			}
			relationship = new Relationship(entity, parent);
		}
		
		return relationship;
	}
	
	// Same walk as the collection branches of instrumentMergeOuterJoin, with two additions.
	// Many-to-one element types replace the element node name with the associated entity name.
	// Basic collections add no pair of their own but pass their parent to a many-to-one
	// association that directly follows them.
	@SuppressWarnings("unchecked")
	public static void getRelationshipListFromJoinWalker(JoinWalker joinWalker, Loadable[] loading, String entityName, List<OuterJoinableAssociation> outerJoinableAssociations) {
		Map<String, String> entityNameToTableName = new HashMap<String, String>();
		List <Relationship>relationshipList = new ArrayList<Relationship>();

		// Declared outside the loop, so if reading an alias fails, the value from the previous
		// association is used instead.
		String lhsalias = null;
		String m2mCollxParent = null;
		// Index of the last basic collection seen; -1 until one occurs, and m2mCollxParent stays
		// null until then.
		int m2mCollxParentIdx = -1;
		for(int i=0;i<outerJoinableAssociations.size();i++)
		{

			String rhsAlias = outerJoinableAssociations.get(i).getRHSAlias();
			try {
				lhsalias = (String) lhsAlias.get(outerJoinableAssociations.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Joinable joinable = outerJoinableAssociations.get(i).getJoinable();

			if(joinable instanceof AbstractCollectionPersister)
			{

				AbstractCollectionPersister abstractCollectionPersister = (AbstractCollectionPersister)joinable;

				if(abstractCollectionPersister instanceof OneToManyPersister)
				{
					OneToManyPersister oneToManyPersister = (OneToManyPersister)abstractCollectionPersister;
					String elementNodeName = oneToManyPersister.getElementNodeName();
					
					Type type = oneToManyPersister.getElementType();
					if(type instanceof ManyToOneType)
					{
						ManyToOneType manyToOneType = (ManyToOneType)type;
						// Using the target entity name makes later lookups through this right-hand
						// alias resolve to an entity rather than the element node name.
						elementNodeName = manyToOneType.getAssociatedEntityName();
					}
					
					entityNameToTableName.put(rhsAlias,elementNodeName); 		//get table mapping of the related entity with the parent entity

					Relationship relationship = getRelationShip(elementNodeName, i, entityName, entityNameToTableName, lhsalias, relationshipList);
					relationshipList.add(relationship);
				}else if(abstractCollectionPersister instanceof BasicCollectionPersister)
				{
					BasicCollectionPersister basicCollectionPersister = (BasicCollectionPersister)abstractCollectionPersister;
					String elementNodeName = basicCollectionPersister.getElementNodeName();	
					
					Type type = basicCollectionPersister.getElementType();
					if(type instanceof ManyToOneType)
					{
						ManyToOneType manyToOneType = (ManyToOneType)type;
						elementNodeName = manyToOneType.getAssociatedEntityName();
					}
					
					entityNameToTableName.put(rhsAlias,elementNodeName); 		//get table mapping of the related entity with the parent entity

					Relationship relationship = getRelationShip(elementNodeName, i, entityName, entityNameToTableName, lhsalias, relationshipList);
					m2mCollxParent = relationship.getParent();					//This parent may be used for many-to-many relation
					m2mCollxParentIdx = i;
				}
			}
			else if(joinable instanceof AbstractEntityPersister)
			{
				AbstractEntityPersister abstractEntityPersister = (AbstractEntityPersister)joinable;
				if(abstractEntityPersister instanceof SingleTableEntityPersister)
				{
					SingleTableEntityPersister singleTableEntityPersister = (SingleTableEntityPersister)abstractEntityPersister;
					AssociationType associationType = outerJoinableAssociations.get(i).getJoinableType();

					if(associationType instanceof EntityType)
					{
						EntityType entityType = (EntityType) associationType;
						if( entityType instanceof OneToOneType ) 
						{
							OneToOneType oneToOneType = (OneToOneType)entityType;
							String associatedEntityName = oneToOneType.getAssociatedEntityName();

							entityNameToTableName.put(rhsAlias, associatedEntityName);

							Relationship relationship = getRelationShip(associatedEntityName, i, entityName,entityNameToTableName, lhsalias, relationshipList);
							relationshipList.add(relationship);
						}
						else if( entityType instanceof ManyToOneType )
						{
							ManyToOneType manyToOneType = (ManyToOneType) entityType;
							String associatedEntitiyName = manyToOneType.getAssociatedEntityName();

							entityNameToTableName.put(rhsAlias, associatedEntitiyName);

							Relationship relationship = getRelationShip(associatedEntitiyName, i, entityName,entityNameToTableName, lhsalias, relationshipList);
							
							// Applies only when this many-to-one is the very next association
							// after the basic collection. For example, a basic collection at index
							// 2 with parent Order followed by a many-to-one Tag at index 3 yields
							// (Tag, Order) instead of the parent found through Tag's left-hand
							// alias.
							if(m2mCollxParent != null && m2mCollxParentIdx == (i-1))
							{
								relationship.setParent(m2mCollxParent);
							}
							
							relationshipList.add(relationship);
						}	
					}else if(associationType instanceof CollectionType)
					{
						CollectionType collectionType = (CollectionType)associationType;
						logger.error("CollectionType joinWalker not handled.  line No: 176");
					}else if(associationType instanceof AnyType)
					{
						AnyType anyType = (AnyType)associationType;
						logger.error("AnyType joinWalker not handled. line No: 184");
					}
				}else if(abstractEntityPersister instanceof JoinedSubclassEntityPersister)
				{
					logger.error("JoinedSubClassEntityPersister not Handled. Line No. 190");
				}	
				else if(abstractEntityPersister instanceof UnionSubclassEntityPersister)
				{
					logger.error("UnionSubClassEntityPersister not Handled. Line No. 195");
				}	
			}
		}
		// The root entity is appended last with a null parent, as in the one-to-many branch.
		Relationship relationShip = new Relationship(entityName, null);
		relationshipList.add(relationShip);

		objectNavigationRelationShip.put(loading, relationshipList);
		
	}

}
