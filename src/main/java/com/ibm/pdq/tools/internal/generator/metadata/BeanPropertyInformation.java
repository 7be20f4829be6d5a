package com.ibm.pdq.tools.internal.generator.metadata;

/**
* This class maintains the Bean property information.
*
* The information specified on the root is treated as the base information. Information on the
* secondary "join point" bean properties fills in or overwrites the base information.
*/ 
public class BeanPropertyInformation
{
    /**
     * The case-sensitive property name.
     */
    private String caseSensitivePropertyName_;

    /**
     * The map key
     */
    private String mapKey_;

    /**
     * The field from the bean class that is mapped to the Column
     */
    private String field_;

    /**
     * The read method from the bean class, e.g. getxxxx, that is mapped to the Column
     */
    private String readMethod_;

    /**
     * The write method from the bean class, e.g. setxxxx, that is mapped to the Column
     */
    private String writeMethod_;

    /**
     * The field type or read method return type or write method parameter type
     */
    private TypeInfo propertyTypeInfo_;

    /**
     * true if the field is a Derived property.
     */
    private boolean isDerivedProperty_;

    /**
     * true if the field is a property that overrides another property that has the same property name
     */
    private boolean isOverriddenProperty_;

    /**
     * true if the field is a JoinPoint property that joins up to other table records.
     */
    private boolean isJoinPointProperty_;

    /**
     * true if the field value is required. A value not specified is in error. For table metadata.
     */
    private boolean isInputValueRequired_;
    
    /**
     * The table name from the @Table in the bean class
     */
    private String tableName_;
    
    /**
     * Used to collect JoinPoint Property information. If View column name isn't explicitly provided, then it
     * defaults to the joinPointPropertyName with the name components delimited by underbars.
     * It looks like: currentPropetyName_leftInfoJoinPointPropertyName_leftInfoCurrentPropetyName
     */
    private String joinPointPropertyName_;
    
    /**
     * The next BeanPropertyInformation entry for the current root or joins, or null at the end of the list.
     */
    private BeanPropertyInformation nextBeanPropInfo_;

    /**
     * The link to the next BeanPropertyInformation entry in the Join Point Property Information entries for
     * this root record. At the end of the list, this points right back to the BeanPropertyInformation to which it's attached.
     */
    private BeanPropertyInformation nextJoinPointPropInfo_;

    /**
     * The next BeanPropertyInformation entry in the root Properties List that shadows this property. The shadowing property
     * comes from a Superclass of the current root bean class. At the head of the Properties List, this link isn't set.
     */
    private BeanPropertyInformation nextReplacedBeanProp_;

    /**
     * true if the JoinPointPropertyName was calculated from the defaults (i.e. @JoinPoint(propertyName=)
     * wasn't provided).
     */
    private boolean joinPointPropertyNameFromDefault_;

    /**
     * The JoinPoint column prefix that overrides the default constructed column name for this field. It will likely be
     * substituted into several ForeignKeyColumnName(s). Set from @JoinPoint(columnPrefix=) or defaulted to the empty string.
     */
    private String joinPointColumnPrefix_;
    
    /**
     * The fully qualified class name for the property being formatted.
     * <p>
     * e.g. java.lang.String
     */
    private String formatterClassQualifiedName_;

    /**
     * The class name for the property being formatted. It isn't set for primitive types.
     * <p>
     * e.g. DBDATE.
     */
    private String formatterClassName_;

    /**
     * The formatting options for the property being formatted.
     * <p>
     * Note: Formatter Options is an array, but is limited to one element at this time. So, storing this
     * value as a String.
     */
    private String formattingOptions_;

     /**
     * Constructs the BeanPropertyInformation for the case-sensitive field name.
     * @param caseSensitivePropertyName - The field name that is case-sensitive.
     */
    public BeanPropertyInformation(String caseSensitivePropertyName)
    {
        caseSensitivePropertyName_ = caseSensitivePropertyName;
        // The column prefix starts as the empty string rather than null, so code that builds
        // column names from it can append it without a null check when no
        // @JoinPoint(columnPrefix=) was given.
        this.joinPointColumnPrefix_ = "";
    }

    /**
     * Constructs an empty BeanPropertyInformation.
     * The caseSensitivePropertyName_ must be set before this class can be used.
     */
    public BeanPropertyInformation()
    {
        // Same empty-prefix default as the constructor that takes a name. The property name itself
        // stays null here.
        this.joinPointColumnPrefix_ = "";
     }
    
    /**
     * Constructs the BeanPropertyInformation for the specific property. This is used for cloning.
     */
    public BeanPropertyInformation(String caseSensitivePropertyName,
            String mapKey,
            String field,
            String readMethod,
            String writeMethod,
            TypeInfo propertyTypeInfo,
            boolean isDerivedProperty,
            boolean isOverriddenProperty,
            boolean isJoinPointProperty,
            String tableName,
            String joinPointPropertyName,
            BeanPropertyInformation nextBeanPropInfo,
            BeanPropertyInformation nextJoinPointPropInfo,
            boolean joinPointPropertyNameFromDefault,
            String joinPointColumnPrefix) 
    {
        // Every value is stored exactly as passed, including null links. A caller that passes null
        // for the join point link has to close the ring afterwards, as
        // cloneBeanPropertyInformation does.
        this.caseSensitivePropertyName_ = caseSensitivePropertyName;
        this.mapKey_ = mapKey;
        this.field_ = field;
        this.readMethod_ = readMethod;
        this.writeMethod_ = writeMethod;
        this.propertyTypeInfo_ = propertyTypeInfo;
        this.isDerivedProperty_ = isDerivedProperty;
        this.isOverriddenProperty_ = isOverriddenProperty;
        this.isJoinPointProperty_ = isJoinPointProperty;
        this.tableName_ = tableName;
        this.joinPointPropertyName_ = joinPointPropertyName;
        this.nextBeanPropInfo_ = nextBeanPropInfo;
        this.nextJoinPointPropInfo_ = nextJoinPointPropInfo;
        this.joinPointPropertyNameFromDefault_ = joinPointPropertyNameFromDefault;
        this.joinPointColumnPrefix_ = joinPointColumnPrefix;
    }

    /**
     * @return Returns the field name.
     */
    public String getField()
    {
        return field_;
    }
    
    /**
     * @param field The field name to set.
     */
    public void setField(String field)
    {
        this.field_ = field;
    }

    public String getReadMethod()
    {
        return readMethod_;
    }

    public void setReadMethod(String readMethod)
    {
        this.readMethod_ = readMethod;
    }

    public String getWriteMethod()
    {
        return writeMethod_;
    }

    public void setWriteMethod(String writeMethod)
    {
        this.writeMethod_ = writeMethod;
    }

    /**
     * @return Returns the type of this field or read method return type or write method parameter type.
     */
    public TypeInfo getPropertyTypeInfo()
    {
        return propertyTypeInfo_;
    }
    
    /**
     * @param fieldOrMethodType The field type of this field or read method type or write method parameter type.
     */
    public void setPropertyTypeInfo(TypeInfo fieldOrMethodType)
    {
        this.propertyTypeInfo_ = fieldOrMethodType;
    }
    
    public String getCaseSensitivePropertyName()
    {
        return caseSensitivePropertyName_;
    }

    public void setCaseSensitivePropertyName(String string)
    {
        // This sets the name used by caseSensitivePropertyMatch and required by the no-argument
        // constructor before use.
        caseSensitivePropertyName_ = string;
    }

    public boolean caseSensitivePropertyMatch(String inputProperty)
    {
        // String.equals is used, so the match is exact and case-sensitive. A null argument returns
        // false. If the property name was never set, this call throws, so one of the constructors
        // that take a name, or setCaseSensitivePropertyName, must run first.
        return caseSensitivePropertyName_.equals(inputProperty);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        BeanPropertyInformation bpi = this;
        
        // A do-while is used so that this entry is always printed, and then each entry reached
        // through the next bean property link follows until that link is null. Called on the head
        // of a list, it prints the whole list. Called on a middle entry, it prints only that entry
        // and the ones after it.
        do
        {
           sb.append("Id=");
           // Identity hash codes are printed instead of names so that entries sharing a property
           // name can be told apart and matched against the "nextJoinPointPropInfo Id" values
           // printed further down.
           sb.append(Integer.toHexString(System.identityHashCode(bpi)));
           sb.append( ":  caseSensitivePropertyName=");
           sb.append( bpi.getCaseSensitivePropertyName() ); 

           sb.append( ":  isJoinPointPropertyNameFromDefault=");
           sb.append( bpi.isJoinPointPropertyNameFromDefault() );

           sb.append( ":  mapKey=");
           sb.append( bpi.getMapKey() ); sb.append("\n");

           sb.append("fieldName=");
           sb.append( bpi.getField() );
           sb.append( ":  tableName=");
           sb.append( bpi.getTableName() );

           sb.append( ": isJoinPointProperty=");
           sb.append( bpi.isJoinPointProperty() );

           sb.append( ": isDerivedProperty=");
           sb.append( bpi.isDerivedProperty() );

           sb.append( ":  isOverriddenProperty=");
           sb.append( bpi.isOverriddenProperty() );

           sb.append( ":  readMethod=");
           sb.append( bpi.getReadMethod() );

           sb.append( ":  writeMethod=");
           sb.append( bpi.getWriteMethod() );

           sb.append( ":  joinPointColumnPrefix=");
           sb.append( bpi.getJoinPointColumnPrefix() );

           sb.append( ":  joinPointPropertyName=");
           sb.append( bpi.getJoinPointPropertyName() );

           // The join point summary is written only when a ring link is set. A default-constructed
           // entry has no link until one is assigned.
           if (bpi.getNextJoinPointPropInfo() != null)
           {
               sb.append( ":  nextJoinPointPropInfo Id=");
               sb.append( Integer.toHexString(System.identityHashCode(bpi.getNextJoinPointPropInfo())));

               int numberOfJoinPointPropInfo = 1;
               // The count starts at 1 because bpi itself is a member of its own join point ring.
               // It counts as non-overridden only when its own flag is clear. For example, a ring
               // of bpi plus two linked entries, one of them overridden, with bpi not overridden,
               // reports "3 / 2".
               int numberOfNonOverriddenJoinPointPropInfo = bpi.isOverriddenProperty() ? 0 : 1;
               
               BeanPropertyInformation nextJoinPointPropInfo = bpi.getNextJoinPointPropInfo();
               // The join point links form a ring that ends back at the entry it started from, so
               // this loop stops when it returns to bpi rather than on null. An entry added to the
               // ring must keep that closure or this walk will not end where intended.
               while (nextJoinPointPropInfo != bpi)
               {
                   numberOfJoinPointPropInfo++;
                   if (!nextJoinPointPropInfo.isOverriddenProperty())
                   {
                       numberOfNonOverriddenJoinPointPropInfo++;
                   }
                   
                   nextJoinPointPropInfo = nextJoinPointPropInfo.getNextJoinPointPropInfo();
               }
               
               sb.append( ":  number of JoinPointPropInfo(s) / non-Overridden=");
               sb.append( numberOfJoinPointPropInfo);
               sb.append( " / ");
               sb.append( numberOfNonOverriddenJoinPointPropInfo);
           }

           sb.append( "\npropertyTypeInfo=");
           sb.append( bpi.getPropertyTypeInfo() ); 
           sb.append( "\n");

           // Only the next bean property link is followed here. Replaced-property links are never
           // walked by this method.
           bpi = bpi.getNextBeanPropInfo();
           
        } while (bpi != null);

        return sb.toString();
    }

    /**
     * @return Returns true if the field is a Derived property.
     */
    public boolean isDerivedProperty()
    {
        return isDerivedProperty_;
    }

    public void setDerivedProperty(boolean isDerivedProperty)
    {
        this.isDerivedProperty_ = isDerivedProperty;
    }

    public BeanPropertyInformation getNextBeanPropInfo()
    {
        return nextBeanPropInfo_;
    }

    public void setNextBeanPropInfo(BeanPropertyInformation nextBeanPropInfo)
    {
        // Null marks the end of the bean property list. Setting a value here also changes what
        // toString prints from any earlier entry in the list.
        this.nextBeanPropInfo_ = nextBeanPropInfo;
    }

    public String getTableName()
    {
        return tableName_;
    }

    public void setTableName(String tableName)
    {
        tableName_ = tableName;
    }

    /**
     * @return Returns true if this field is overridden by another field with the same name on a superclass.
     */
    public boolean isOverriddenProperty()
    {
        return this.isOverriddenProperty_;
    }
    
    /**
     * @param isOverriddenProperty Override the flag that indicates if the field is overridden by another field.
     */
    public void setOverriddenProperty(boolean isOverriddenProperty)
    {
        // Overridden entries still remain in the join point ring; toString counts them separately
        // from the non-overridden ones.
        this.isOverriddenProperty_ = isOverriddenProperty;
    }
    
    /**
     * @return Returns true if this field is a JoinPoint property that joins up to other table records.
     */
    public boolean isJoinPointProperty()
    {
        return isJoinPointProperty_;
    }

    /**
     * The next BeanPropertyInformation entry in the Join Point Property Information entries for
     * this root record. At the end of the list, this points right back to the BeanPropertyInformation to which it's attached.
     * @return Returns the next Join PointBeanPropertyInformation entry
     */
    public BeanPropertyInformation getNextJoinPointPropInfo()
    {
        return nextJoinPointPropInfo_;
    }

    /**
     * Set this field as a JoinPoint property that joins up to other table records.
     */
    public void setJoinPointProperty(boolean isJoinPointProperty)
    {
        this.isJoinPointProperty_ = isJoinPointProperty;
    }

    /**
     * @param nextJoinPointPropInfo  The next BeanPropertyInformation entry in the Join Point Property Information entries for
     * this list level.
     */
    public void setNextJoinPointPropInfo(BeanPropertyInformation nextJoinPointPropInfo)
    {
        // To keep the ring closed, the last entry in the chain must link back to the entry it is
        // attached to. A null here leaves the entry with no join point ring.
        this.nextJoinPointPropInfo_ = nextJoinPointPropInfo;
    }
    
    /**
     * Used to collect JoinPoint Property information. If View column name isn't explicitly provided, then it
     * defaults to the joinPointPropertyName with the name components delimited by underbars.
     * It looks like: currentPropetyName_leftInfoJoinPointPropertyName_leftInfoCurrentPropetyName
     * 
     * @return Returns the joinPointPropertyName. 
     */
    public String getJoinPointPropertyName()
    {
        return joinPointPropertyName_;
    }
    
    /**
     * Used to set the JoinPoint Property Name.
     * @param joinPointPropertyName  The joinPointPropertyName to set. 
     * @param joinPointPropertyNameFromDefault  true if the name was calculated from the defaults.
     */
    public void setJoinPointPropertyName(String joinPointPropertyName, boolean joinPointPropertyNameFromDefault )
    {
        // The name and its from-default flag are set together so the flag always describes the
        // name currently held.
        this.joinPointPropertyName_ = joinPointPropertyName;
        this.joinPointPropertyNameFromDefault_ = joinPointPropertyNameFromDefault;
    }
    
    /**
     * @param isInputValueRequired  Used to set whether the Bean Property is required to be provided or not.
     */
    public void setInputValueRequired(boolean isInputValueRequired )
    {
        this.isInputValueRequired_ = isInputValueRequired;
    }
    
    /**
     * Returns whether the Bean Property is required to be provided.
     */
    public boolean isInputValueRequired()
    {
        return isInputValueRequired_;
    }

    /**
     * Set the Bean Property Formatter Class name.
     * <p>
     * e.g. DBDATE.
     */
    public void setFormatterClassName(String formatterClassName)
    {
       // This name is left unset for primitive types, so a null here can be normal.
       formatterClassName_ = formatterClassName;
    }

    /**
     * Set the Bean Property Formatter Class qualified name.
     * <p>
     * e.g. com.ibm.obf.metadata.annotations.formatter.DBDATE.
     */
    public void setFormatterClassQualifiedName(String formatterClassQualifiedName)
    {
       formatterClassQualifiedName_ = formatterClassQualifiedName;
    }

    /**
     * @return Returns the Formatter Class Name.
     */
    public String getFormatterClassName()
    {
        return formatterClassName_;
    }
 
    /**
     * @return Returns the Formatter Class qualified name.
     */
    public String getFormatterClassQualifiedName()
    {
        return formatterClassQualifiedName_;
    }

    /**
     * Set the Bean Property Formatting Options.
     * <p>
     * Note: Formatter Options is an array, but is limited to one element at this time. So, storing this
     * value as a String.  Formatting options contain the ( and ).
     */
    public void setFormattingOptions(String formattingOptions)
    {
       // The options text is stored including its surrounding ( and ).
       formattingOptions_ = formattingOptions;
    }

    /**
     * @return Returns the Formatting Options.
     */
    public String getFormattingOptions()
    {
        return formattingOptions_;
    }
 
    /**
     * @return Returns the map key.
     */
    public String getMapKey()
    {
        return mapKey_;
    }
    
    /**
     * @param mapKey The map key to set.
     */
    public void setMapKey(String mapKey)
    {
        this.mapKey_ = mapKey;
    }
    
    /**
     * Clones a BeanPropertyInformation for the current properties.
     * The cloned instance has no next bean property and its join point chain points back to itself.
     * @return Returns the cloned BeanPropertyInformation.
     */
    public BeanPropertyInformation cloneBeanPropertyInformation()
    {
        // The copy is shallow. The TypeInfo reference and the strings are shared with this
        // instance rather than copied. The values passed to this constructor, the required flag
        // and the formatter settings are carried over; every other field of the clone keeps its default.
        BeanPropertyInformation clonedBeanPropertyInformation =
            new BeanPropertyInformation ( this.caseSensitivePropertyName_, 
                                          this.mapKey_,
                                          this.field_,
                                          this.readMethod_,
                                          this.writeMethod_,
                                          this.propertyTypeInfo_,
                                          this.isDerivedProperty_,
                                          this.isOverriddenProperty_,
                                          this.isJoinPointProperty_,
                                          this.tableName_,
                                          this.joinPointPropertyName_,
                                          null /* next prop info */,
                                          null /* nextJoinPointPropInfo - so we can set it circular */,
                                          this.joinPointPropertyNameFromDefault_,
                                          this.joinPointColumnPrefix_ );
        
        // The constructor was given null for the join point link so that the clone can point it at
        // itself here. A single entry whose link points back to itself is a complete ring of one,
        // which is what the join point walk in toString expects.
        clonedBeanPropertyInformation.setNextJoinPointPropInfo( clonedBeanPropertyInformation );
        clonedBeanPropertyInformation.setInputValueRequired( this.isInputValueRequired_ );
        clonedBeanPropertyInformation.setFormatterClassName( this.formatterClassName_ );
        clonedBeanPropertyInformation.setFormatterClassQualifiedName( this.formatterClassQualifiedName_ );
        clonedBeanPropertyInformation.setFormattingOptions( this.formattingOptions_ );
    
        return clonedBeanPropertyInformation;
    }

    /**
     * @return Returns the joinPointPropertyNameFromDefault.
     */
    public boolean isJoinPointPropertyNameFromDefault()
    {
        return joinPointPropertyNameFromDefault_;
    }
    
    /**
     * @param joinPointPropertyNameFromDefault  The joinPointPropertyNameFromDefault_ to set.
     */
    public void setJoinPointPropertyNameFromDefault(boolean joinPointPropertyNameFromDefault)
    {
        // This setter changes the flag without touching the name. Use the two-argument
        // setJoinPointPropertyName when both should stay consistent.
        this.joinPointPropertyNameFromDefault_ = joinPointPropertyNameFromDefault;
    }

    public String getJoinPointColumnPrefix()
    {
        return joinPointColumnPrefix_;
    }

    /**
     * @param joinPointColumnPrefix The JoinPoint column prefix that overrides the default constructed column name for this field. It will likely be
     * substituted into several ForeignKeyColumnName(s). Set from @JoinPoint(columnPrefix=) or defaulted to the empty string.
     */
    public void setJoinPointColumnPrefix(String joinPointColumnPrefix)
    {
        this.joinPointColumnPrefix_ = joinPointColumnPrefix;
    }

    /**
     * @return Returns the nextReplacedBeanProp or null if there is no replaced property.
     */
    public BeanPropertyInformation getNextReplacedBeanProp()
    {
        return nextReplacedBeanProp_;
    }
    
    /**
     * @param nextReplacedBeanProp The next replaced BeanPropertyInformation entry to set.
     */
    public void setNextReplacedBeanProp(BeanPropertyInformation nextReplacedBeanProp)
    {
        
        // A null value means no property from a superclass is replaced. This link is separate from
        // the next bean property list and the join point ring.
        this.nextReplacedBeanProp_ = nextReplacedBeanProp;
    }
   
}
