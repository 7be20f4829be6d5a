/*
 * Describes one package by collection id, name root, version, consistency token, bindability and
 * configuration status, and compares it with another package's values. Equivalence uses only the
 * first three, ignoring case; the rebind and metadata checks then look at the token and the other
 * two attributes. updateNewValues records a second set of values once, after which isBindable and
 * printHtml prefer those values. printHtml reads both sets by field name through reflection and
 * renders only the attributes that differ.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.repository.HTMLTemplateLoader;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class PackageModel
{
	/**
	 * Every attribute starts non-null, and the constructor keeps the default when given null, so
	 * the equals and equalsIgnoreCase calls made on these fields cannot throw.
	 */
	private String collectionId = "";
	private String pkgNameRoot = "";
	private String dbPkgVersion = "";
	private String conToken = "";
	/**
	 * Stored as text; Boolean.valueOf reads anything other than "true", in any case, as false.
	 */
	private String isBindable = "false";
	private String configStatus = "";
	private String pkgId;
	
	/**
	 * Holds the second set of values; stays null until updateNewValues is first called.
	 */
	private ChangedPackageMetada chngdMetada = null;

	protected PackageModel(String collectionId, String pkgNameRoot, String dbPkgVersion, String conToken, String isBindable, String configStatus)
    {
		if(collectionId != null) 
		{
			this.collectionId = collectionId;
		}

		if(pkgNameRoot != null)
		{
			this.pkgNameRoot = pkgNameRoot;
		}
		
		if(dbPkgVersion != null)
		{
			this.dbPkgVersion = dbPkgVersion;
		}
		
		if(conToken != null)
		{
			this.conToken = conToken;
		}
		
		if(isBindable != null)
		{
			this.isBindable = isBindable;
		}
		
		if(configStatus != null)
		{
			this.configStatus = configStatus;
		}
		
		// Fixed at construction; for example "COLL", "PKG" and "V1" give "COLLPKGV1", and the
		// section ids then become "COLLPKGV1_chng" and "COLLPKGV1_descr".
		pkgId = getCollectionId() + getPkgNameRoot() + getDbPkgVersion();
    }
	
	protected String getPacakgeId()
	{
		return pkgId;
	}
	
	protected String getPacakgeChangeSectionId()
	{
		return getPacakgeId() + Constants.PKG_CHNG_SECTION_ID_SUFX;
	}
	
	protected String getPacakgeDescriptionSectionId()
	{
		return getPacakgeId() + Constants.PKG_DESCR_SECTION_ID_SUFX;
	}
	
	/**
	 * Returns the recorded value when one exists and is non-null, otherwise the package's own;
	 * e.g. own "false" with recorded "TRUE" gives true.
	 */
	protected boolean isBindable()
	{
		boolean result = Boolean.valueOf(isBindable);
		
		if(chngdMetada != null)
		{
			if(chngdMetada.isBindable != null)
			{
				boolean newValue = Boolean.valueOf(chngdMetada.isBindable);
				
				if(result != newValue)
				{
					result = newValue;
				}
			}
		}
		
		return result;
	}
	
	public boolean isEquivalent(PackageModel pkgModel)
	{
		boolean isEqual = isEquivalent(pkgModel.collectionId, pkgModel.pkgNameRoot, pkgModel.dbPkgVersion);
		
		return isEqual;
	}
	
	/**
	 * A null argument makes equalsIgnoreCase return false, so null keys never match.
	 */
	protected boolean isEquivalent(String collectionId, String pkgNameRoot, String dbPkgVersion)
	{
		boolean isEqual = (this.collectionId.equalsIgnoreCase(collectionId)) && 
				(this.pkgNameRoot.equalsIgnoreCase(pkgNameRoot)) && 
				(this.dbPkgVersion.equalsIgnoreCase(dbPkgVersion));
		 		
		return isEqual;
	}
	
	/**
	 * Throws RuntimeException when the keys do not match this package; for matching keys, a rebind
	 * is required whenever the consistency tokens differ, ignoring case.
	 */
	public boolean isRequireRebind(String collectionId, String pkgNameRoot, String dbPkgVersion, String conToken)
	{
		if(!isEquivalent(collectionId, pkgNameRoot, dbPkgVersion))
		{
			throw new RuntimeException("Comparing unequivalent packages for change in metadata");
		}
		
		boolean result =  !this.conToken.equalsIgnoreCase(conToken);
		
		return result;
	}

	/**
	 * Bindability and status are compared with case-sensitive equals, unlike the token; the result
	 * is false whenever the tokens differ, and non-equivalent keys throw through isRequireRebind.
	 */
	public boolean isChangedMetadata(String collectionId, String pkgNameRoot, String dbPkgVersion, String conToken, String isBindable, String configStatus)
	{
		boolean result = !isRequireRebind(collectionId, pkgNameRoot, dbPkgVersion, conToken) && 
				((!this.isBindable.equals(isBindable) || !this.configStatus.equals(configStatus)));
		
		return result;	
	}
	
	public boolean isUnchanged(String collectionId, String pkgNameRoot, String dbPkgVersion, String conToken, String isBindable, String configStatus)
	{
		boolean result = !isChangedMetadata(collectionId,pkgNameRoot, dbPkgVersion,conToken, isBindable, configStatus);
		
		return result;	
	}
	
	public String getCollectionId()
	{
		return collectionId;
	}
	
	public String getPkgNameRoot()
	{
		return pkgNameRoot;
	}
	
	public String getDbPkgVersion()
	{
		return dbPkgVersion;
	}
	
	/**
	 * Only the first call records values; later calls are ignored, so the first recorded set is
	 * the one printHtml shows.
	 */
	protected void updateNewValues(String collectionId, String dbPkgVersion, String conToken, String isBindable, String configStatus)
	{
		if(chngdMetada == null)
		{
			chngdMetada = new ChangedPackageMetada();
			
			chngdMetada.collectionId = collectionId;
			chngdMetada.dbPkgVersion = dbPkgVersion;
			chngdMetada.conToken = conToken;
			chngdMetada.isBindable = isBindable;
			chngdMetada.configStatus = configStatus;
		}
	}
	
	/**
	 * Field names here must match PackageModel's, because printPackageAttrib looks both objects up
	 * by the same name.
	 */
	private class ChangedPackageMetada
	{
		private String collectionId = "";
	    private String dbPkgVersion = "";
		private String conToken = "";
		private String isBindable = "";
		private String bindOptions = "";
		private String configStatus = "";

		
		private ChangedPackageMetada()
		{
			
		}
	}
	
	/**
	 * Matches names ignoring case and makes the match accessible so private fields can be read;
	 * returns null when nothing matches, which makes the caller's get call throw.
	 */
	private Field getField(Field[] fields, String fieldName) throws Exception
	{
		Field result = null;
		
		for(Field field : fields) 
		{
			if(field.getName().equalsIgnoreCase(fieldName))
			{
				result = field;
				result.setAccessible(true);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * A printPackageAttrib call adds markup only for a changed attribute. With no recorded values
	 * or no differences the result stays empty and no template is loaded; otherwise the rows are
	 * wrapped under a title anchored at the change section id.
	 */
	protected StringBuilder printHtml(HTMLTemplateLoader loader) throws Exception
	{
		StringBuilder results = new StringBuilder();
		
		results.append(printPackageAttrib("collectionId", "Collection", loader));
		results.append(printPackageAttrib("dbPkgVersion", Messages.getText("MSG_DIFFERENCE_REPORT_VERSION"), loader));
		results.append(printPackageAttrib("conToken", Messages.getText("MSG_DIFFERENCE_REPORT_CONTOKEN"), loader));
		results.append(printPackageAttrib("isBindable", Messages.getText("MSG_DIFFERENCE_REPORT_BIND"), loader));
		results.append(printPackageAttrib("configStatus", Messages.getText("MSG_DIFFERENCE_REPORT_CONFIGURE"), loader));
		
		if(results.length() > 0)
		{
	        Hashtable<String,String> variables = new Hashtable<String, String>();
	        String title = Constants.getRefNameHtml(getPacakgeChangeSectionId(), Messages.getText("MSG_DIFFERENCE_REPORT_CHANGES"));
	        
	        variables.put("title", title);
	        variables.put("data", results.toString());
	        
	        results = new StringBuilder().append(loader.load(Constants.PKG_TABLE_SUBDESCRIPTION_TMPLT, variables));
		}
		
		return results;
	}
	
	private StringBuilder printPackageAttrib(String fieldName, String title, HTMLTemplateLoader loader) throws Exception
	{
		StringBuilder result = new StringBuilder();

		// Uses the runtime class's declared fields, so fieldName must name a field declared on
		// PackageModel itself.
		Field inPackage = getField(this.getClass().getDeclaredFields(), fieldName);
		String currValue = (String) inPackage.get(this);
		String oldValue = null;
		
		boolean isValChnged = false;
		
		if(chngdMetada != null)
		{
			Field inChngdMetada = getField(chngdMetada.getClass().getDeclaredFields(), fieldName);
			oldValue = (String) inChngdMetada.get(chngdMetada);
			
			// A null recorded value does not count as a change; a null current value would throw here,
			// though the constructor keeps current values non-null.
			isValChnged = oldValue != null && !currValue.equals(oldValue);
			
			// The recorded values are shown as current and the package's own values as previous,
			// so each field is read again in reverse order.
			if(isValChnged)
			{
				currValue = (String) inChngdMetada.get(chngdMetada);
				oldValue = (String) inPackage.get(this);
			}
		}
		
		if(isValChnged)
		{
	        Hashtable<String,String> variables = new Hashtable<String, String>();
	        
	        variables.put("attribute", title);
	        variables.put("currval_title", Messages.getText("MSG_DIFFERENCE_REPORT_CURRVAL"));
	        variables.put("currval", currValue);
	        variables.put("prevval_title", Messages.getText("MSG_DIFFERENCE_REPORT_PREVVAL"));
	        variables.put("prevval", oldValue);
	        
			result.append(loader.load(Constants.PKG_ATTRIB_CHANGE_TMPLT, variables));
		}

		return result;
	}
}
