/*
 * Holds the in-memory model read from an OData CSDL document: registries of schemas, types, entity
 * sets, singletons, methods and annotation terms, most keyed by qualified name, plus lookup maps
 * that other code consults as a fallback. After parsing, post-processing methods adjust the model.
 * addNavigationPartners links unambiguous navigation pairs, inheritAnnotations copies entity type
 * annotations down to their sets, and applyAnnotations turns SQL vocabulary annotations into
 * column, table and index settings. addVocabularyReference builds a tiny Edmx document, parses it
 * with CsdlParser and merges the result into this model. resolveEntity walks a graph of new
 * entities to assign entity sets and reject cycles, and the owner list is the only state guarded
 * by the instance monitor.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ObjectLifetime;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationList;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.data.AnnotationTermList;
import com.sap.xscript.data.AnnotationTermMap;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.ComplexTypeMap;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataPath;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataSchemaList;
import com.sap.xscript.data.DataSchemaMap;
import com.sap.xscript.data.DataServiceException;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntityContainerMap;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntitySetMap;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EntityTypeMap;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeList;
import com.sap.xscript.data.EnumTypeMap;
import com.sap.xscript.data.ObjectList;
import com.sap.xscript.data.PathAnnotationsMap;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.QueryValue;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeList;
import com.sap.xscript.data.SimpleTypeMap;
import com.sap.xscript.data.SortItem;
import com.sap.xscript.data.SortItemList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.xml.XmlElement;

/**
 * Mutable model object; apart from the three owner methods, which lock on this instance, no method
 * synchronizes, so concurrent changes to the maps need outside coordination.
 */
public class CsdlDocument
{
    /**
     * Cache for getDatabaseTables; null until its first call, after which it holds a copy of
     * entitySets_ taken at that moment, so sets added later do not appear in it.
     */
    private EntitySetMap _tables;

    private boolean canChangeAnything_ = false;
    private boolean canRemoveAnything_ = false;
    private boolean hasGeneratedProxies_ = false;
    private boolean hasOpenEnumerations_ = false;
    private boolean loadedFromCache_ = false;
    private boolean modifiedInCache_ = false;
    private java.lang.String proxyVersion_;
    /**
     * Version number and text default to 0 and the empty string until a setter changes them.
     */
    private int versionCode_ = 0;
    private java.lang.String versionText_ = "";

    private java.lang.String compactXML_;
    private java.lang.String originalText_;
    private java.lang.String resolvedText_;
    private com.sap.xscript.data.DataSchema mainSchema_;
    private com.sap.xscript.data.EntityContainer defaultContainer_;
    private java.lang.String sourceFile_;
    /**
     * Namespace to alias, filled by addVocabularyReference whenever an alias is given or taken
     * from builtinVocabularyNamespaces.
     */
    private StringMap topAliases_ = new StringMap();
    /**
     * Reference list scanned by hasTopReference, which makes addVocabularyReference skip a
     * namespace that any reference already includes.
     */
    private CsdlReferenceList topReferences_ = new CsdlReferenceList();
    private DataSchemaList topSchemas_ = new DataSchemaList();
    /**
     * The registries below are keyed by the name each element reports (namespace for schemas,
     * qualified name for methods and types), as the merge loops in addVocabularyReference show;
     * setting an existing key replaces the earlier entry.
     */
    private DataSchemaMap dataSchemas_ = new DataSchemaMap();
    private DataMethodMap dataMethods_ = new DataMethodMap();
    private DataTypeMap builtinTypes_ = new DataTypeMap();
    private SimpleTypeMap simpleTypes_ = new SimpleTypeMap();
    private EnumTypeMap enumTypes_ = new EnumTypeMap();
    private ComplexTypeMap complexTypes_ = new ComplexTypeMap();
    private EntityTypeMap entityTypes_ = new EntityTypeMap();
    private EntitySetMap entitySets_ = new EntitySetMap();
    private EntitySetMap singletons_ = new EntitySetMap();
    private AnnotationTermMap annotationTerms_ = new AnnotationTermMap();
    private PathAnnotationsMap pathAnnotations_ = new PathAnnotationsMap();
    private EntityContainerMap entityContainers_ = new EntityContainerMap();
    private StringMap xmlNamespaces_ = new StringMap();
    /**
     * Fallback maps: getDataMethod reads only lookupMethods_, while getEntitySet and getSingleton
     * try entitySets_ or singletons_ first and then these; internalResolveEntity finds sets here
     * by entity type qualified name, optionally prefixed with "draft:".
     */
    private DataMethodMap lookupMethods_ = new DataMethodMap();
    private EntitySetMap lookupSets_ = new EntitySetMap();
    private EntitySetMap lookupSingletons_ = new EntitySetMap();
    private LegacyAssociationMap associations_ = new LegacyAssociationMap();
    private MapOfLegacyAssociationSet associationSets_ = new MapOfLegacyAssociationSet();
    private java.lang.Object logger_;
    /**
     * Owners recorded by addOwner; every access in this class happens inside synchronized(this).
     */
    private CsdlOwnerList _owners = new CsdlOwnerList();

    /// <summary>
    /// Adds partner navigation properties to each other
    /// </summary>
    public void addNavigationPartners()
    {
        // Each navigation property that has no partner yet is paired with the single property on
        // the target type that points back, but only when the link is unambiguous in both
        // directions.
        EntityTypeList sourceTypes = getEntityTypes().values();
        for ( int sourceTypeIndex = 0, sourceTypeCount = sourceTypes.length(); sourceTypeIndex < sourceTypeCount; sourceTypeIndex += 1 )
        {
            EntityType sourceType = sourceTypes.get( sourceTypeIndex );
            PropertyList sourceProperty_list = sourceType.getNavigationProperties();
            for ( int sourcePropertyIndex = 0, sourcePropertyCount = sourceProperty_list.length(); sourcePropertyIndex < sourcePropertyCount; sourcePropertyIndex += 1 )
            {
                Property sourceProperty = sourceProperty_list.get( sourcePropertyIndex );
                String partnerPath = sourceProperty.getPartnerPath();
                // Properties that already have a partner, from the document or from an earlier
                // iteration of this loop, are left untouched; this also stops the pair from being
                // processed again when the target type is visited later.
                if ( partnerPath == null )
                {
                    EntityType targetType = sourceProperty.getRelatedEntityType();

                    // if the source type has more than one navigation property to the target type then
                    // we cannot add a partner path
                    int sameTarget = List_count_PropertyList.call( sourceType.getNavigationProperties(), p ->  p.getRelatedEntityType() == targetType );
                    // Example: an Order type with both BillTo and ShipTo pointing at Customer
                    // gives sameTarget = 2, so neither gets a partner, because it cannot be known
                    // which one a Customer back-link belongs to.
                    if ( sameTarget != 1 )
                    {
                        continue;
                    }
                    PropertyList targetProperty_list = targetType.getNavigationProperties();
                    for ( int targetPropertyIndex = 0, targetPropertyCount = targetProperty_list.length(); targetPropertyIndex < targetPropertyCount; targetPropertyIndex += 1 )
                    {
                        Property targetProperty = targetProperty_list.get( targetPropertyIndex );
                        // The candidate must point back at the source type and still be unpaired.
                        if ( targetProperty.getRelatedEntityType() == sourceType && targetProperty.getPartnerPath() == null )
                        {
                            // The same uniqueness test in reverse: the target type must have
                            // exactly one navigation property to the source type. For example, one
                            // Order.Customer and one Customer.Orders gives sameTarget = 1 and
                            // sameSource = 1.
                            int sameSource = List_count_PropertyList.call( targetType.getNavigationProperties(), p ->  p.getRelatedEntityType() == sourceType );
                            if ( sameSource == 1 )
                            {
                                // Both sides are set together, so each property names the other as
                                // its partner.
                                sourceProperty.setPartnerPath( targetProperty.getName() );
                                targetProperty.setPartnerPath( sourceProperty.getName() );
                            }
                        }
                    }
                }
            }
        }
    }

    /// <summary>
    /// Record the specified object as a distinct owner.
    /// </summary>
    public void addOwner( java.lang.Object owner )
    {
        // Locking on this instance serializes the scan and the add, so two threads cannot both
        // miss the same owner and add it twice.
        synchronized ( this )
        {
            CsdlOwnerList existing_list = this._owners;
            for ( int existingIndex = 0, existingCount = existing_list.length(); existingIndex < existingCount; existingIndex += 1 )
            {
                CsdlOwner existing = existing_list.get( existingIndex );
                // An owner that NullableObject.hasValue matches against a stored reference is
                // already recorded, so the method returns without adding a duplicate; removeOwner
                // relies on this to remove only the first match.
                if ( NullableObject.hasValue( existing.getReference(), owner ) )
                {
                    return;
                }
            }

            this._owners.add( CsdlDocument.createOwner( owner ) );
        }
    }

    /// <summary>
    /// Adds a vocabulary reference
    /// </summary>
    public void addVocabularyReference( String ns )
    {
        // Delegates with no URI and no alias, so both are derived below when the namespace is one
        // of the built-in vocabularies.
        addVocabularyReference( ns, null, null );
    }

    /// <summary>
    /// Adds a vocabulary reference
    /// </summary>
    public void addVocabularyReference( String ns, String uri )
    {
        addVocabularyReference( ns, uri, null );
    }

    /// <summary>
    /// Adds a vocabulary reference
    /// </summary>
    public void addVocabularyReference( String ns, String uri, String alias )
    {
        // Namespaces already included by any top reference are skipped entirely, even if this call
        // passes a different URI or alias, so repeated calls are harmless.
        if ( hasTopReference( ns ) )
        {
            return;
        }

        String resolvedUri = uri;
        String resolvedAlias = alias;

        // A non-null result means the namespace is a known vocabulary; the value is its default
        // alias, used when the caller passed none.
        String builtinAlias = CsdlDocument.builtinVocabularyNamespaces.get( ns );
        if ( builtinAlias != null )
        {
            if ( resolvedUri == null )
            {
                // The URI is derived only when the caller gave none; namespaces under the first
                // prefix keep the full namespace as the file name.
                if ( StringFunction.startsWith( ns, "Org.OData." ) )
                {
                    resolvedUri = CharBuffer.join3( "https://oasis-tcs.github.io/odata-vocabularies/vocabularies/", ns, ".xml" );
                }
                else if ( StringFunction.startsWith( ns, "com.sap.vocabularies" ) )
                {
                    // For the second prefix the file name is the last dotted segment before ".v1":
                    // for the Common vocabulary namespace, beforeLast gives the namespace without
                    // ".v1", afterLast then keeps "Common", giving Common.xml.
                    resolvedUri = CharBuffer.join3( "https://sap.github.io/odata-vocabularies/vocabularies/", StringFunction.afterLast( StringFunction.beforeLast( ns, ".v1" ), "." ), ".xml" );
                }
                else
                {
                    // Built-in namespaces outside those two prefixes resolve to a relative file
                    // under "vocabularies/".
                    resolvedUri = CharBuffer.join3( "vocabularies/", ns, ".xml" );
                }
            }

            if ( resolvedAlias == null )
            {
                resolvedAlias = builtinAlias;
            }
        }

        // Namespaces that are not built-in and have no URI fall back to "<namespace>.xml", for
        // example "My.Vocab" becomes "My.Vocab.xml"; their alias stays null unless the caller gave
        // one.
        if ( resolvedUri == null )
        {
            resolvedUri = CharBuffer.join2( ns, ".xml" );
        }

        // resolvedUri cannot be null at this point because every branch above assigns it, so the
        // non-null conversion is only a type change.
        java.lang.String uriValue = NullableString.getValue( resolvedUri );
        // The generated document holds one Reference with one Include; the Alias attribute appears
        // only when an alias is known.
        XmlElement edmx = XmlElement.withName( "edmx:Edmx" ).addAttribute( "Version", "4.0" ).addAttribute( "xmlns:edmx", "http://docs.oasis-open.org/odata/ns/edmx" );
        XmlElement reference = XmlElement.withName( "edmx:Reference" ).addAttribute( "Uri", uriValue );
        XmlElement include = XmlElement.withName( "edmx:Include" ).addAttribute( "Namespace", ns );
        if ( resolvedAlias != null )
        {
            include.addAttribute( "Alias", resolvedAlias );
        }

        edmx.addElement( reference );
        reference.addElement( include );

        // The bracketed text serves as the source name for this synthetic input; the parsed
        // document carries the new reference and whatever schemas, types and terms the parser
        // produced for it.
        CsdlDocument csdl = new CsdlParser().parse( edmx.toString(), "[ADD-VOCABULARY-REFERENCE]" );
        if ( resolvedAlias != null )
        {
            // The alias is recorded here as well as in the XML, keyed by namespace.
            this.getTopAliases().set( ns, resolvedAlias );
        }

        // The merge copies references, schemas, data methods, simple, enum, complex and entity
        // types and annotation terms; entity sets, singletons, containers and lookup maps of the
        // parsed document are not merged, and equal keys overwrite entries already present.
        CsdlReferenceList referenceList = csdl.getTopReferences();
        for ( int referenceIndex = 0, referenceCount = referenceList.length(); referenceIndex < referenceCount; referenceIndex += 1 )
        {
            CsdlReference csdlReference = referenceList.get( referenceIndex );
            this.getTopReferences().add( csdlReference );
        }
        DataSchemaList dataSchema_list = csdl.getDataSchemas().values();
        for ( int dataSchemaIndex = 0, dataSchemaCount = dataSchema_list.length(); dataSchemaIndex < dataSchemaCount; dataSchemaIndex += 1 )
        {
            DataSchema dataSchema = dataSchema_list.get( dataSchemaIndex );
            this.getDataSchemas().set( dataSchema.getNamespace(), dataSchema );
        }
        DataMethodList dataMethod_list = csdl.getDataMethods().values();
        for ( int dataMethodIndex = 0, dataMethodCount = dataMethod_list.length(); dataMethodIndex < dataMethodCount; dataMethodIndex += 1 )
        {
            DataMethod dataMethod = dataMethod_list.get( dataMethodIndex );
            this.getDataMethods().set( dataMethod.getQualifiedName(), dataMethod );
        }
        SimpleTypeList simpleType_list = csdl.getSimpleTypes().values();
        for ( int simpleTypeIndex = 0, simpleTypeCount = simpleType_list.length(); simpleTypeIndex < simpleTypeCount; simpleTypeIndex += 1 )
        {
            SimpleType simpleType = simpleType_list.get( simpleTypeIndex );
            this.getSimpleTypes().set( simpleType.getQualifiedName(), simpleType );
        }
        EnumTypeList enumType_list = csdl.getEnumTypes().values();
        for ( int enumTypeIndex = 0, enumTypeCount = enumType_list.length(); enumTypeIndex < enumTypeCount; enumTypeIndex += 1 )
        {
            EnumType enumType = enumType_list.get( enumTypeIndex );
            this.getEnumTypes().set( enumType.getQualifiedName(), enumType );
        }
        ComplexTypeList complexType_list = csdl.getComplexTypes().values();
        for ( int complexTypeIndex = 0, complexTypeCount = complexType_list.length(); complexTypeIndex < complexTypeCount; complexTypeIndex += 1 )
        {
            ComplexType complexType = complexType_list.get( complexTypeIndex );
            this.getComplexTypes().set( complexType.getQualifiedName(), complexType );
        }
        EntityTypeList entityType_list = csdl.getEntityTypes().values();
        for ( int entityTypeIndex = 0, entityTypeCount = entityType_list.length(); entityTypeIndex < entityTypeCount; entityTypeIndex += 1 )
        {
            EntityType entityType = entityType_list.get( entityTypeIndex );
            this.getEntityTypes().set( entityType.getQualifiedName(), entityType );
        }
        AnnotationTermList annotationTerm_list = csdl.getAnnotationTerms().values();
        for ( int annotationTermIndex = 0, annotationTermCount = annotationTerm_list.length(); annotationTermIndex < annotationTermCount; annotationTermIndex += 1 )
        {
            AnnotationTerm annotationTerm = annotationTerm_list.get( annotationTermIndex );
            this.getAnnotationTerms().set( annotationTerm.getQualifiedName(), annotationTerm );
        }
    }

    /// <summary>
    /// Applies annotations like Column and ColumnDefault
    /// </summary>
    public void applyAnnotations()
    {
        // Structural properties of every entity type come first, then the entity sets; each
        // recognized annotation is checked for a value of the expected basic type before its value
        // is copied, and a mismatch throws.
        EntityTypeList entityType_list = this.getEntityTypes().values();
        for ( int entityTypeIndex = 0, entityTypeCount = entityType_list.length(); entityTypeIndex < entityTypeCount; entityTypeIndex += 1 )
        {
            EntityType entityType = entityType_list.get( entityTypeIndex );
            PropertyList property_list = entityType.getStructuralProperties();
            for ( int propertyIndex = 0, propertyCount = property_list.length(); propertyIndex < propertyCount; propertyIndex += 1 )
            {
                Property property = property_list.get( propertyIndex );
                // Column gives the database column name used for the property.
                Annotation columnAnnotation = property.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.Column" );
                if ( columnAnnotation != null )
                {
                    this.checkAnnotation( property.getQualifiedName(), columnAnnotation, com.sap.xscript.data.BasicType.STRING );
                    property.setColumn( StringValue.unwrap( columnAnnotation.getValue() ) );
                }

                Annotation columnTypeAnnotation = property.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.ColumnType" );
                if ( columnTypeAnnotation != null )
                {
                    this.checkAnnotation( property.getQualifiedName(), columnTypeAnnotation, com.sap.xscript.data.BasicType.STRING );
                    property.setColumnType( StringValue.unwrap( columnTypeAnnotation.getValue() ) );
                }

                // ColumnDefault both stores the default text and sets the has-default flag to
                // true.
                Annotation columnDefaultAnnotation = property.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.ColumnDefault" );
                if ( columnDefaultAnnotation != null )
                {
                    this.checkAnnotation( property.getQualifiedName(), columnDefaultAnnotation, com.sap.xscript.data.BasicType.STRING );
                    property.setColumnDefault( StringValue.unwrap( columnDefaultAnnotation.getValue() ) );
                    property.setColumnDefault( true );
                }

                // Processed after ColumnDefault, so an explicit HasColumnDefault wins:
                // ColumnDefault plus HasColumnDefault false leaves the flag false.
                Annotation hasColumnDefaultAnnotation = property.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.HasColumnDefault" );
                if ( hasColumnDefaultAnnotation != null )
                {
                    this.checkAnnotation( property.getQualifiedName(), hasColumnDefaultAnnotation, com.sap.xscript.data.BasicType.BOOLEAN );
                    property.setColumnDefault( BooleanValue.unwrap( hasColumnDefaultAnnotation.getValue() ) );
                }
            }
        }
        // Entity set annotations are read only from each set's own annotation map, so type-level
        // annotations count here only if inheritAnnotations ran before this method.
        EntitySetList entitySet_list = this.getEntitySets().values();
        for ( int entitySetIndex = 0, entitySetCount = entitySet_list.length(); entitySetIndex < entitySetCount; entitySetIndex += 1 )
        {
            EntitySet entitySet = entitySet_list.get( entitySetIndex );
            String esTargetPath = entitySet.getTargetPath();
            // The set with local name ClientRegistrationSet always loses its version column and,
            // without an Indexes annotation, gets a default GUID index below.
            boolean isClientRegistration = StringOperator.equal( entitySet.getLocalName(), "ClientRegistrationSet" );

            if ( isClientRegistration )
            {
                entitySet.setVersionColumn( false );
            }

            Annotation importedAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.Imported" );
            // An Imported value of true turns off the generated key and the version column for the
            // set.
            if ( importedAnnotation != null )
            {
                this.checkAnnotation( esTargetPath, importedAnnotation, com.sap.xscript.data.BasicType.BOOLEAN );
                entitySet.setImportedFromSQL( BooleanValue.unwrap( importedAnnotation.getValue() ) );
                if ( entitySet.isImportedFromSQL() )
                {
                    entitySet.setGeneratedKey( false );
                    entitySet.setVersionColumn( false );
                }
            }

            // Handled after Imported, so an explicit GeneratedKey annotation overrides the false
            // that Imported just set.
            Annotation generatedKeyAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.GeneratedKey" );
            if ( generatedKeyAnnotation != null )
            {
                this.checkAnnotation( esTargetPath, generatedKeyAnnotation, com.sap.xscript.data.BasicType.BOOLEAN );
                entitySet.setGeneratedKey( BooleanValue.unwrap( generatedKeyAnnotation.getValue() ) );
            }

            Annotation tableAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.Table" );
            if ( tableAnnotation != null )
            {
                this.checkAnnotation( esTargetPath, tableAnnotation, com.sap.xscript.data.BasicType.STRING );
                entitySet.setTable( StringValue.unwrap( tableAnnotation.getValue() ) );
            }

            Annotation tableTypeAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.TableType" );
            if ( tableTypeAnnotation != null )
            {
                this.checkAnnotation( esTargetPath, tableTypeAnnotation, com.sap.xscript.data.BasicType.STRING );
                entitySet.setTableType( StringValue.unwrap( tableTypeAnnotation.getValue() ) );
            }

            // KeySequence supplies the name stored as the set's key generator.
            Annotation keySequenceAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.KeySequence" );
            if ( keySequenceAnnotation != null )
            {
                this.checkAnnotation( esTargetPath, keySequenceAnnotation, com.sap.xscript.data.BasicType.STRING );
                entitySet.setKeyGenerator( StringValue.unwrap( keySequenceAnnotation.getValue() ) );
            }

            // Each index is a complex value with Name, Properties, Descending and Unique members;
            // Properties and Descending are lists of paths.
            Annotation indexesAnnotation = entitySet.getAnnotations().get( "com.sap.cloud.server.odata.sql.v1.Indexes" );
            if ( indexesAnnotation != null )
            {
                EntitySet.IndexList indexList = new EntitySet.IndexList();
                DataValue listValue = indexesAnnotation.getValue();
                // A value that is not a complex value list leaves indexList empty, so the set
                // still receives an empty index list.
                if ( listValue instanceof com.sap.xscript.data.ComplexValueList )
                {
                    ComplexValueList complexValueList = (ComplexValueList)listValue;
                    for ( int complexValueIndex = 0, complexValueCount = complexValueList.length(); complexValueIndex < complexValueCount; complexValueIndex += 1 )
                    {
                        ComplexValue complexValue = complexValueList.get( complexValueIndex );
                        ComplexType complexType = complexValue.getComplexType();
                        Property nameProperty = complexType.getProperty( "Name" );
                        Property propertiesProperty = complexType.getProperty( "Properties" );
                        Property descendingProperty = complexType.getProperty( "Descending" );
                        Property uniqueProperty = complexType.getProperty( "Unique" );
                        EntitySet.Index index = new EntitySet.Index();
                        index.setName( nameProperty.getString( complexValue ) );
                        // getIndexedPaths keeps only path items, so anything else in these lists
                        // is dropped.
                        SortItemList indexedProperties = this.getIndexedPaths( propertiesProperty.getBasicList( complexValue ) );
                        SortItemList indexedDescending = this.getIndexedPaths( descendingProperty.getBasicList( complexValue ) );
                        index.setItems( new SortItemList() );
                        for ( int indexedPropertyIndex = 0, indexedPropertyCount = indexedProperties.length(); indexedPropertyIndex < indexedPropertyCount; indexedPropertyIndex += 1 )
                        {
                            SortItem indexedProperty = indexedProperties.get( indexedPropertyIndex );
                            String ipString = indexedProperty.getValue().toString();
                            // Example: Properties [A, B] and Descending [B, C] give A unchanged, B
                            // set to descending, and then C appended by the next loop, so the
                            // items are A, B, C.
                            boolean isDescending = List_count_SortItemList.call( indexedDescending, x -> StringOperator.equal( x.getValue().toString(), ipString ) ) > 0;
                            if ( isDescending )
                            {
                                indexedProperty.setOrder( com.sap.xscript.data.SortOrder.DESCENDING );
                            }

                            index.getItems().add( indexedProperty );
                        }
                        // Paths named only under Descending are appended after all Properties
                        // entries, in their Descending order, without changing their sort order.
                        for ( int descendingIndex = 0, descendingCount = indexedDescending.length(); descendingIndex < descendingCount; descendingIndex += 1 )
                        {
                            SortItem descendingItem = indexedDescending.get( descendingIndex );
                            String descendingString = descendingItem.getValue().toString();
                            boolean inProperties = List_count_SortItemList.call( indexedProperties, x -> StringOperator.equal( x.getValue().toString(), descendingString ) ) > 0;
                            if ( !inProperties )
                            {
                                index.getItems().add( descendingItem );
                            }
                        }
                        // Unique is applied only when the complex value carries it; otherwise the
                        // index keeps its default.
                        if ( complexValue.hasDataValue( uniqueProperty ) )
                        {
                            index.setUnique( uniqueProperty.getBoolean( complexValue ) );
                        }

                        indexList.add( index );
                    }
                }

                entitySet.setIndexes( indexList );
            }
            else if ( isClientRegistration )
            {
                EntityType clientEntityType = entitySet.getEntityType();
                Property guidProperty = clientEntityType.getPropertyMap().get( "ClientGUID" );
                if ( guidProperty != null )
                {
                    EntitySet.IndexList guidIndexList = new EntitySet.IndexList().addThis( CsdlDocument.createIndex( true, "guid_index", new SortItemList().addThis( CsdlDocument.createSortItem( DataPath.of( guidProperty ) ) ) ) );
                    entitySet.setIndexes( guidIndexList );
                }
            }
        }
    }

    /**
     * Validates that an annotation has a value whose data type is exactly the expected one
     * (compared by reference); it throws a CsdlException located at the annotation's source line.
     */
    private void checkAnnotation( String target, Annotation annotation, DataType expected )
    {
        DataValue value = annotation.getValue();
        if ( value != null )
        {
            // Example: a Table annotation with a Boolean value yields "Bad annotation <term> in
            // <target> because of unexpected value: ... (type ..., expected ...)" behind the
            // file:line prefix.
            if ( value.getDataType() != expected )
            {
                throw this.csdlException( annotation.getSourceLine(), CharBuffer.join6( CharBuffer.join6( "Bad annotation ", annotation.getTerm().getQualifiedName(), " in ", target, " because of unexpected value: ", ObjectFunction.toString( value ) ), " (type ", value.getDataType().getName(), ", expected ", expected.getName(), ")." ) );
            }
        }
        else
        {
            // A null value is reported separately as missing, since there is no type to show.
            throw this.csdlException( annotation.getSourceLine(), CharBuffer.join7( "Missing required value for annotation ", annotation.getTerm().getQualifiedName(), " in ", target, " (expected type ", expected.getName(), ")." ) );
        }
    }

    /**
     * Resets the resolved flag on an entity and on every child reached through navigation
     * properties that have a path binding in the entity's set, which is the same set of edges
     * internalResolveEntity follows.
     */
    void clearResolvedEntity( EntityValue entity )
    {
        entity.setResolved( false );
        EntityType entityType = entity.getEntityType();
        EntitySet entitySet = entity.getEntitySet();
        PropertyList property_list = entityType.getNavigationProperties();
        for ( int propertyIndex = 0, propertyCount = property_list.length(); propertyIndex < propertyCount; propertyIndex += 1 )
        {
            Property property = property_list.get( propertyIndex );
            // Navigation properties without a value, or without a binding in the set, are not
            // descended into, matching internalResolveEntity.
            if ( entity.hasDataValue( property ) )
            {
                EntitySet binding = entitySet.getPathBindings().get( property.getName() );
                if ( binding != null )
                {
                    // Collection properties clear every child; single-valued ones clear only a
                    // non-null child.
                    if ( property.getType().isList() )
                    {
                        EntityValueList childList = property.getEntityList( entity );
                        for ( int childIndex = 0, childCount = childList.length(); childIndex < childCount; childIndex += 1 )
                        {
                            EntityValue child = childList.get( childIndex );
                            this.clearResolvedEntity( child );
                        }
                    }
                    else if ( entity.hasDataValue( property ) )
                    {
                        EntityValue singleChild = property.getNullableEntity( entity );
                        if ( singleChild != null )
                        {
                            this.clearResolvedEntity( singleChild );
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an error prefixed with "file:line ", using "<csdl>" when no source file is set, for
     * example "<csdl>:12 Missing required value ...".
     */
    private CsdlException csdlException( int line, String message )
    {
        String csdlFile = StringDefault.ifNull( this.getSourceFile(), "<csdl>" );
        return CsdlException.withMessage( CharBuffer.join3( CharBuffer.join3( csdlFile, ":", IntFunction.toString( line ) ), " ", message ) );
    }

    public final AnnotationTermMap getAnnotationTerms()
    {
        return this.annotationTerms_;
    }

    public final MapOfLegacyAssociationSet getAssociationSets()
    {
        return this.associationSets_;
    }

    public final LegacyAssociationMap getAssociations()
    {
        return this.associations_;
    }

    public final DataTypeMap getBuiltinTypes()
    {
        return this.builtinTypes_;
    }

    public final boolean getCanChangeAnything()
    {
        return this.canChangeAnything_;
    }

    public final boolean getCanRemoveAnything()
    {
        return this.canRemoveAnything_;
    }

    public final java.lang.String getCompactXML()
    {
        return this.compactXML_;
    }

    /**
     * Strict lookup: an unknown name throws UndefinedException instead of returning null; the
     * other single-item getters below follow the same pattern.
     */
    public com.sap.xscript.data.ComplexType getComplexType( String name )
    {
        ComplexType ct = this.getComplexTypes().get( name );
        if ( ct == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined complex type: ", name, "." ) );
        }

        return ct;
    }

    public final ComplexTypeMap getComplexTypes()
    {
        return this.complexTypes_;
    }

    /**
     * Reads lookupMethods_, not dataMethods_, so a method that is only in dataMethods_ is reported
     * as undefined.
     */
    public DataMethod getDataMethod( String name )
    {
        DataMethod dm = this.getLookupMethods().get( name );
        if ( dm == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined data method: ", name, "." ) );
        }

        return dm;
    }

    public final DataMethodMap getDataMethods()
    {
        return this.dataMethods_;
    }

    public DataSchema getDataSchema( String name )
    {
        DataSchema ds = this.getDataSchemas().get( name );
        if ( ds == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined data schema: ", name, "." ) );
        }

        return ds;
    }

    public final DataSchemaMap getDataSchemas()
    {
        return this.dataSchemas_;
    }

    /**
     * Lazily copies entitySets_ on first call and returns the same cached copy afterwards; the
     * check and store are not synchronized.
     */
    public EntitySetMap getDatabaseTables()
    {
        EntitySetMap tables = this._tables;
        if ( tables == null )
        {
            tables = Map_copy_EntitySetMap.call( this.getEntitySets() );
            this._tables = tables;
        }

        return NullableObject.getValue( tables );
    }

    public final EntityContainer getDefaultContainer()
    {
        return this.defaultContainer_;
    }

    public final EntityContainerMap getEntityContainers()
    {
        return this.entityContainers_;
    }

    /**
     * Looks in entitySets_ first and falls back to lookupSets_; it throws only when both miss.
     */
    public EntitySet getEntitySet( String name )
    {
        EntitySet es = this.getEntitySets().get( name );
        if ( es == null )
        {
            es = this.getLookupSets().get( name );
        }

        if ( es == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined entity set: ", name, "." ) );
        }

        return es;
    }

    public final EntitySetMap getEntitySets()
    {
        return this.entitySets_;
    }

    public EntityType getEntityType( String name )
    {
        EntityType et = this.getEntityTypes().get( name );
        if ( et == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined entity type: ", name, "." ) );
        }

        return et;
    }

    public final EntityTypeMap getEntityTypes()
    {
        return this.entityTypes_;
    }

    public EnumType getEnumType( String name )
    {
        EnumType nt = this.getEnumTypes().get( name );
        if ( nt == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined enum type: ", name, "." ) );
        }

        return nt;
    }

    public final EnumTypeMap getEnumTypes()
    {
        return this.enumTypes_;
    }

    /**
     * Turns a list of paths into sort items with the default order; non-list input gives the
     * shared SortItemList.empty and non-path items are skipped, so [path A, string, path B] yields
     * two items.
     */
    private SortItemList getIndexedPaths( DataValue value )
    {
        if ( value instanceof DataValueList )
        {
            DataValueList valueList = (DataValueList)value;
            SortItemList result = new SortItemList( valueList.length() );
            for ( int itemIndex = 0, itemCount = valueList.length(); itemIndex < itemCount; itemIndex += 1 )
            {
                DataValue item = valueList.get( itemIndex );
                if ( item instanceof DataPath )
                {
                    DataPath dataPath = (DataPath)item;
                    SortItem sortItem = CsdlDocument.createSortItem( dataPath );
                    result.add( sortItem );
                }
            }

            return result;
        }

        return SortItemList.empty;
    }

    public final boolean getLoadedFromCache()
    {
        return this.loadedFromCache_;
    }

    public final java.lang.Object getLogger()
    {
        return this.logger_;
    }

    public final DataMethodMap getLookupMethods()
    {
        return this.lookupMethods_;
    }

    public final EntitySetMap getLookupSets()
    {
        return this.lookupSets_;
    }

    public final EntitySetMap getLookupSingletons()
    {
        return this.lookupSingletons_;
    }

    public final DataSchema getMainSchema()
    {
        return this.mainSchema_;
    }

    public final boolean getModifiedInCache()
    {
        return this.modifiedInCache_;
    }

    public final java.lang.String getOriginalText()
    {
        return this.originalText_;
    }

    /// <summary>
    /// Obtains the recorded owners
    /// </summary>
    public ObjectList getOwners()
    {
        // Returns a fresh list built under the lock, so callers can iterate it while other threads
        // add or remove owners; entries whose reference is null are left out.
        synchronized ( this )
        {
            ObjectList result = new ObjectList();
            CsdlOwnerList existing_list = this._owners;
            for ( int existingIndex = 0, existingCount = existing_list.length(); existingIndex < existingCount; existingIndex += 1 )
            {
                CsdlOwner existing = existing_list.get( existingIndex );
                java.lang.Object owner = existing.getReference();
                if ( owner != null )
                {
                    result.add( owner );
                }
            }

            return result;
        }
    }

    public final PathAnnotationsMap getPathAnnotations()
    {
        return this.pathAnnotations_;
    }

    public final java.lang.String getProxyVersion()
    {
        return this.proxyVersion_;
    }

    public final java.lang.String getResolvedText()
    {
        return this.resolvedText_;
    }

    public SimpleType getSimpleType( String name )
    {
        SimpleType st = this.getSimpleTypes().get( name );
        if ( st == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined simple type: ", name, "." ) );
        }

        return st;
    }

    public final SimpleTypeMap getSimpleTypes()
    {
        return this.simpleTypes_;
    }

    public EntitySet getSingleton( String name )
    {
        EntitySet es = this.getSingletons().get( name );
        if ( es == null )
        {
            es = this.getLookupSingletons().get( name );
        }

        if ( es == null )
        {
            throw UndefinedException.withMessage( CharBuffer.join3( "Undefined singleton: ", name, "." ) );
        }

        return es;
    }

    public final EntitySetMap getSingletons()
    {
        return this.singletons_;
    }

    public final java.lang.String getSourceFile()
    {
        return this.sourceFile_;
    }

    public final StringMap getTopAliases()
    {
        return this.topAliases_;
    }

    public final CsdlReferenceList getTopReferences()
    {
        return this.topReferences_;
    }

    public final DataSchemaList getTopSchemas()
    {
        return this.topSchemas_;
    }

    public final int getVersionCode()
    {
        return this.versionCode_;
    }

    public final java.lang.String getVersionText()
    {
        return this.versionText_;
    }

    public final StringMap getXmlNamespaces()
    {
        return this.xmlNamespaces_;
    }

    public final boolean hasGeneratedProxies()
    {
        return this.hasGeneratedProxies_;
    }

    public final boolean hasOpenEnumerations()
    {
        return this.hasOpenEnumerations_;
    }

    /**
     * Searches every Include of every top reference for an exact namespace match.
     */
    public boolean hasTopReference( String ns )
    {
        CsdlReferenceList reference_list = this.getTopReferences();
        for ( int referenceIndex = 0, referenceCount = reference_list.length(); referenceIndex < referenceCount; referenceIndex += 1 )
        {
            CsdlReference reference = reference_list.get( referenceIndex );
            CsdlReference.IncludeList include_list = reference.getIncludes();
            for ( int includeIndex = 0, includeCount = include_list.length(); includeIndex < includeCount; includeIndex += 1 )
            {
                CsdlReference.Include include = include_list.get( includeIndex );
                if ( StringOperator.equal( include.getNamespace(), ns ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the top-level schema list is searched, not dataSchemas_.
     */
    public boolean hasTopSchema( String ns )
    {
        DataSchemaList schema_list = this.getTopSchemas();
        for ( int schemaIndex = 0, schemaCount = schema_list.length(); schemaIndex < schemaCount; schemaIndex += 1 )
        {
            DataSchema schema = schema_list.get( schemaIndex );
            if ( StringOperator.equal( schema.getNamespace(), ns ) )
            {
                return true;
            }
        }

        return false;
    }

    /// <summary>
    /// Immortalizes all objects in the document,
    /// and returns this document.
    /// </summary>
    public CsdlDocument immortalize()
    {
        // Passes every top-level map and list to the DataInternal helpers, then each schema's own
        // maps, then the nested annotations, parameters, properties, enum members and set
        // annotations; it returns this so the call can be chained.
        DataInternal.immortalizeMapAndValues( this.getTopAliases() );
        DataInternal.immortalizeListAndItems( this.getTopReferences() );
        DataInternal.immortalizeListAndItems( this.getTopSchemas() );
        DataInternal.immortalizeMapAndValues( this.getDataSchemas() );
        DataInternal.immortalizeMapAndValues( this.getDataMethods() );
        DataInternal.immortalizeMapAndValues( this.getBuiltinTypes() );
        DataInternal.immortalizeMapAndValues( this.getSimpleTypes() );
        DataInternal.immortalizeMapAndValues( this.getEnumTypes() );
        DataInternal.immortalizeMapAndValues( this.getComplexTypes() );
        DataInternal.immortalizeMapAndValues( this.getEntityTypes() );
        DataInternal.immortalizeMapAndValues( this.getEntitySets() );
        DataInternal.immortalizeMapAndValues( this.getSingletons() );
        DataInternal.immortalizeMapAndValues( this.getAnnotationTerms() );
        DataInternal.immortalizeMapAndValues( this.getPathAnnotations() );
        DataInternal.immortalizeMapAndValues( this.getEntityContainers() );
        DataInternal.immortalizeMapAndValues( this.getXmlNamespaces() );
        DataInternal.immortalizeMapAndValues( this.getLookupMethods() );
        DataInternal.immortalizeMapAndValues( this.getLookupSets() );
        DataInternal.immortalizeMapAndValues( this.getLookupSingletons() );
        // Per-schema maps are separate objects from the document-level maps, so each one is passed
        // on its own.
        DataSchemaList dataSchema_list = this.getDataSchemas().values();
        for ( int dataSchemaIndex = 0, dataSchemaCount = dataSchema_list.length(); dataSchemaIndex < dataSchemaCount; dataSchemaIndex += 1 )
        {
            DataSchema dataSchema = dataSchema_list.get( dataSchemaIndex );
            DataInternal.immortalizeMapAndValues( dataSchema.getDataMethods() );
            DataInternal.immortalizeMapAndValues( dataSchema.getSimpleTypes() );
            DataInternal.immortalizeMapAndValues( dataSchema.getEnumTypes() );
            DataInternal.immortalizeMapAndValues( dataSchema.getComplexTypes() );
            DataInternal.immortalizeMapAndValues( dataSchema.getEntityTypes() );
            DataInternal.immortalizeMapAndValues( dataSchema.getEntitySets() );
            DataInternal.immortalizeMapAndValues( dataSchema.getSingletons() );
            DataInternal.immortalizeMapAndValues( dataSchema.getAnnotationTerms() );
            DataInternal.immortalizeMapAndValues( dataSchema.getEntityContainers() );
        }
        DataMethodList dataMethod_list = this.getDataMethods().values();
        for ( int dataMethodIndex = 0, dataMethodCount = dataMethod_list.length(); dataMethodIndex < dataMethodCount; dataMethodIndex += 1 )
        {
            DataMethod dataMethod = dataMethod_list.get( dataMethodIndex );
            this.immortalizeAnnotations( dataMethod.getAnnotations() );
            DataInternal.immortalizeListAndItems( dataMethod.getParameters() );
        }
        ComplexTypeList complexType_list = this.getComplexTypes().values();
        for ( int complexTypeIndex = 0, complexTypeCount = complexType_list.length(); complexTypeIndex < complexTypeCount; complexTypeIndex += 1 )
        {
            ComplexType complexType = complexType_list.get( complexTypeIndex );
            this.immortalizeAnnotations( complexType.getAnnotations() );
            this.immortalizeProperties( complexType );
        }
        EntityTypeList entityType_list = this.getEntityTypes().values();
        for ( int entityTypeIndex = 0, entityTypeCount = entityType_list.length(); entityTypeIndex < entityTypeCount; entityTypeIndex += 1 )
        {
            EntityType entityType = entityType_list.get( entityTypeIndex );
            this.immortalizeAnnotations( entityType.getAnnotations() );
            this.immortalizeProperties( entityType );
        }
        EnumTypeList enumType_list = this.getEnumTypes().values();
        for ( int enumTypeIndex = 0, enumTypeCount = enumType_list.length(); enumTypeIndex < enumTypeCount; enumTypeIndex += 1 )
        {
            EnumType enumType = enumType_list.get( enumTypeIndex );
            this.immortalizeAnnotations( enumType.getAnnotations() );
            this.immortalizeMembers( enumType );
        }
        // Entity sets and singletons contribute only their annotations here; their entity types
        // are covered by the entity type loop above.
        EntitySetList entitySet_list = this.getEntitySets().values();
        for ( int entitySetIndex = 0, entitySetCount = entitySet_list.length(); entitySetIndex < entitySetCount; entitySetIndex += 1 )
        {
            EntitySet entitySet = entitySet_list.get( entitySetIndex );
            this.immortalizeAnnotations( entitySet.getAnnotations() );
        }
        EntitySetList singleton_list = this.getSingletons().values();
        for ( int singletonIndex = 0, singletonCount = singleton_list.length(); singletonIndex < singletonCount; singletonIndex += 1 )
        {
            EntitySet singleton = singleton_list.get( singletonIndex );
            this.immortalizeAnnotations( singleton.getAnnotations() );
        }

        return this;
    }

    /**
     * The map and its annotations go through immortalizeMapAndValues, and each annotation's
     * explicit value is passed to ObjectLifetime.immortalize as well.
     */
    private void immortalizeAnnotations( AnnotationMap map )
    {
        DataInternal.immortalizeMapAndValues( map );
        AnnotationList annotation_list = map.values();
        for ( int annotationIndex = 0, annotationCount = annotation_list.length(); annotationIndex < annotationCount; annotationIndex += 1 )
        {
            Annotation annotation = annotation_list.get( annotationIndex );
            ObjectLifetime.immortalize( annotation.getExplicitValue() );
        }
    }

    private void immortalizeMembers( EnumType type )
    {
        DataInternal.immortalizeListAndItems( type.getMemberList() );
        DataInternal.immortalizeMapAndValues( type.getMemberMap() );
    }

    /**
     * The property list goes through immortalizeListAndItems, and each derived property collection
     * is then passed to ObjectLifetime.immortalize on its own.
     */
    private void immortalizeProperties( StructureType type )
    {
        DataInternal.immortalizeListAndItems( type.getPropertyList() );
        ObjectLifetime.immortalize( type.getPropertyArray() );
        ObjectLifetime.immortalize( type.getPropertyMap() );
        ObjectLifetime.immortalize( type.getStreamProperties() );
        ObjectLifetime.immortalize( type.getComplexProperties() );
        ObjectLifetime.immortalize( type.getCollectionProperties() );
        ObjectLifetime.immortalize( type.getPersistentProperties() );
        ObjectLifetime.immortalize( type.getStructuralProperties() );
        ObjectLifetime.immortalize( type.getNavigationProperties() );
        ObjectLifetime.immortalize( type.getExtensionProperties() );
    }

    /// <summary>
    /// Applies annotations of entity types to the entity sets
    /// </summary>
    public void inheritAnnotations()
    {
        // Copies an entity type annotation onto each set of that type when its term applies to
        // "EntitySet" and the set has no annotation under that key; annotations the set declares
        // itself always win.
        EntitySetList entitySet_list = this.getEntitySets().values();
        for ( int entitySetIndex = 0, entitySetCount = entitySet_list.length(); entitySetIndex < entitySetCount; entitySetIndex += 1 )
        {
            EntitySet entitySet = entitySet_list.get( entitySetIndex );
            AnnotationMap entitySetAnnotations = entitySet.getAnnotations();
            EntityType entityType = entitySet.getEntityType();
            AnnotationMap entityTypeAnnotations = entityType.getAnnotations();
            AnnotationMap.EntryList key_annotation_list = entityTypeAnnotations.entries();
            for ( int keyAnnotationIndex = 0, keyAnnotationCount = key_annotation_list.length(); keyAnnotationIndex < keyAnnotationCount; keyAnnotationIndex += 1 )
            {
                AnnotationMap.Entry key_annotation = key_annotation_list.get( keyAnnotationIndex );
                String key = key_annotation.getKey();
                Annotation annotation = key_annotation.getValue();
                if ( annotation.getTerm().getAppliesTo().includes( "EntitySet" ) && !entitySetAnnotations.has( key ) )
                {
                    // The same Annotation object is shared between the type and the set, not
                    // duplicated.
                    entitySetAnnotations.set( key, annotation );
                }
            }
        }
    }

    /**
     * Marks an entity as resolving while its bound children are visited and as resolved
     * afterwards; meeting an entity already in either state throws, which rejects an entity that
     * appears twice and a child that points back at an ancestor.
     */
    void internalResolveEntity( EntityValue entity )
    {
        if ( entity.isResolved() )
        {
            String entityKey = entity.hasKey() ? entity.getEntityKey().toString() : "\"missing key\"";
            throw DataServiceException.withMessage( CharBuffer.join5( "Entity with key ", entityKey, " in entity set ", entity.getEntitySet().getQualifiedName(), " is contained in the entity chain multiple times. The entity can't be created multiple times. Once the entity gets created, it can be bound to other entities by using EntityValue's bindEntity method." ) );
        }

        if ( entity.isResolving() )
        {
            String circularKey = entity.hasKey() ? entity.getEntityKey().toString() : "\"missing key\"";
            throw DataServiceException.withMessage( CharBuffer.join5( "Entity contains circular dependency. Parent and child entities are set mutually. The parent entity should not be set as child for entity with key ", circularKey, " in entity set ", entity.getEntitySet().getQualifiedName(), "." ) );
        }

        entity.setResolving( true );

        EntityType entityType = entity.getEntityType();
        EntitySet entitySet = entity.getEntitySet();
        // An entity with no set yet gets one from lookupSets_: drafts try the "draft:"-prefixed
        // qualified name first, then everything tries the plain qualified name.
        if ( entitySet == EntitySet.undefined )
        {
            EntitySet lookupSet = null;
            if ( entity.isDraft() )
            {
                lookupSet = this.getLookupSets().get( CharBuffer.join2( "draft:", entityType.getQualifiedName() ) );
            }

            if ( lookupSet == null )
            {
                lookupSet = this.getLookupSets().get( entityType.getQualifiedName() );
            }

            // When no lookup set exists, the entity sets of the same type are counted only to
            // choose the message: zero gives the "no associated entity set" error, any other count
            // the "multiple" one. The error is also written to the debug console together with the
            // known set names.
            if ( lookupSet == null )
            {
                int countEntitySets = 0;
                EntitySetList entitySetList = this.getEntitySets().values();
                for ( int candidateIndex = 0, candidateCount = entitySetList.length(); candidateIndex < candidateCount; candidateIndex += 1 )
                {
                    EntitySet candidateSet = entitySetList.get( candidateIndex );
                    if ( candidateSet.getEntityType() == entityType )
                    {
                        countEntitySets += 1;
                    }
                }

                DebugConsole.error( CharBuffer.join3( CharBuffer.join4( "Cannot resolve entity set for entity of type ", entityType.getQualifiedName(), "\nentitySets = ", ObjectFunction.toString( this.getEntitySets().sortedKeys() ) ), "\nlookupSets = ", ObjectFunction.toString( this.getLookupSets().sortedKeys() ) ) );
                if ( countEntitySets == 0 )
                {
                    throw DataServiceException.withMessage( CharBuffer.join3( "Entity of type ", entityType.getQualifiedName(), " has no associated entity set. Thus it cannot be created." ) );
                }
                else
                {
                    throw DataServiceException.withMessage( CharBuffer.join3( "Entity of type ", entityType.getQualifiedName(), " has multiple assoicated entity sets. Specify the entity set which you would like to create the entity in. You can specify the entity set by calling .inSet(...) on the entity." ) );
                }
            }

            // inSet assigns the found set to the entity, and the local variable is updated so the
            // binding lookups below use it.
            entity.inSet( lookupSet );
            entitySet = lookupSet;
        }

        PropertyList property_list = entityType.getNavigationProperties();
        for ( int propertyIndex = 0, propertyCount = property_list.length(); propertyIndex < propertyCount; propertyIndex += 1 )
        {
            Property property = property_list.get( propertyIndex );
            if ( entity.hasDataValue( property ) )
            {
                // Only navigation properties bound in this set's path bindings are followed; a
                // child that has no set yet takes the binding target.
                EntitySet binding = entitySet.getPathBindings().get( property.getName() );
                if ( binding != null )
                {
                    if ( property.getType().isList() )
                    {
                        EntityValueList childList = property.getEntityList( entity );
                        for ( int childIndex = 0, childCount = childList.length(); childIndex < childCount; childIndex += 1 )
                        {
                            EntityValue child = childList.get( childIndex );
                            if ( child.getEntitySet() == EntitySet.undefined )
                            {
                                child.setEntitySet( binding );
                            }

                            // Children go through resolveEntity, so each child subtree is cleared
                            // again right after it is resolved; the resolving flag on ancestors
                            // remains set during the descent, which is what catches a
                            // back-reference.
                            this.resolveEntity( child );
                        }
                    }
                    else if ( entity.hasDataValue( property ) )
                    {
                        EntityValue singleChild = property.getNullableEntity( entity );
                        if ( singleChild != null )
                        {
                            if ( singleChild.getEntitySet() == EntitySet.undefined )
                            {
                                singleChild.setEntitySet( binding );
                            }

                            this.resolveEntity( singleChild );
                        }
                    }
                }
            }
        }

        // Flags change only on success; when an exception is thrown above, resolving stays true on
        // the entities of the current chain.
        entity.setResolving( false );
        entity.setResolved( true );
    }

    /// <summary>
    /// Remove a specific owner
    /// </summary>
    public void removeOwner( java.lang.Object owner )
    {
        synchronized ( this )
        {
            // index mirrors the loop position so removeAt can drop the matching entry; only the
            // first match is removed, and an owner that is not found leaves the list unchanged.
            int index = 0;
            CsdlOwnerList existing_list = this._owners;
            for ( int existingIndex = 0, existingCount = existing_list.length(); existingIndex < existingCount; existingIndex += 1 )
            {
                CsdlOwner existing = existing_list.get( existingIndex );
                if ( NullableObject.hasValue( existing.getReference(), owner ) )
                {
                    this._owners.removeAt( index );
                    return;
                }

                index += 1;
            }
        }
    }

    /// <summary>
    /// Resolves the entity and after it clears it
    /// </summary>
    public void resolveEntity( EntityValue entity )
    {
        // Resolution must come first, since clearing afterwards resets the resolved flags it set
        // along the bound navigation paths.
        this.internalResolveEntity( entity );
        this.clearResolvedEntity( entity );
    }

    /**
     * Known vocabulary namespaces and their default aliases; addVocabularyReference uses this map
     * to supply an alias and to derive a URI when the caller gives none.
     */
    public static final StringMap builtinVocabularyNamespaces;
    static
    {
        builtinVocabularyNamespaces = new StringMap( 32 ).setThis( "Org.OData.Aggregation.V1", "Aggregation" ).setThis( "Org.OData.Authorization.V1", "Authorization" ).setThis( "Org.OData.Capabilities.V1", "Capabilities" ).setThis( "Org.OData.Core.V1", "Core" ).setThis( "Org.OData.JSON.V1", "JSON" ).setThis( "Org.OData.Measures.V1", "Measures" ).setThis( "Org.OData.Repeatability.V1", "Repeatability" ).setThis( "Org.OData.Temporal.V1", "Temporal" ).setThis( "Org.OData.Validation.V1", "Validation" ).setThis( "com.sap.cloud.server.odata.cache.v1", "Cache" ).setThis( "com.sap.cloud.server.odata.cds.v1", "CDS" ).setThis( "com.sap.cloud.server.odata.http.v1", "HTTP" ).setThis( "com.sap.cloud.server.odata.jco.v1", "JCO" ).setThis( "com.sap.cloud.server.odata.openapi.v1", "OpenAPI" ).setThis( "com.sap.cloud.server.odata.proxy.v1", "Proxy" ).setThis( "com.sap.cloud.server.odata.security.v1", "Security" ).setThis( "com.sap.cloud.server.odata.sql.v1", "SQL" ).setThis( "com.sap.vocabularies.Analytics.v1", "Analytics" ).setThis( "com.sap.vocabularies.CodeList.v1", "CodeList" ).setThis( "com.sap.vocabularies.Common.v1", "Common" ).setThis( "com.sap.vocabularies.Communication.v1", "Communication" ).setThis( "com.sap.vocabularies.DataIntegration.v1", "DataIntegration" ).setThis( "com.sap.vocabularies.DirectEdit.v1", "DirectEdit" ).setThis( "com.sap.vocabularies.Graph.v1", "Graph" ).setThis( "com.sap.vocabularies.HTML5.v1", "HTML5" ).setThis( "com.sap.vocabularies.Hierarchy.v1", "Hierarchy" ).setThis( "com.sap.vocabularies.ODM.v1", "ODM" ).setThis( "com.sap.vocabularies.Offline.v1", "Offline" ).setThis( "com.sap.vocabularies.PDF.v1", "PDF" ).setThis( "com.sap.vocabularies.PersonalData.v1", "PersonalData" ).setThis( "com.sap.vocabularies.Session.v1", "Session" ).setThis( "com.sap.vocabularies.UI.v1", "UI" );
    }

    public final void setCanChangeAnything( boolean value )
    {
        this.canChangeAnything_ = value;
    }

    public final void setCanRemoveAnything( boolean value )
    {
        this.canRemoveAnything_ = value;
    }

    public final void setCompactXML( java.lang.String value )
    {
        this.compactXML_ = value;
    }

    public final void setDefaultContainer( EntityContainer value )
    {
        this.defaultContainer_ = value;
    }

    public final void setGeneratedProxies( boolean value )
    {
        this.hasGeneratedProxies_ = value;
    }

    public final void setLoadedFromCache( boolean value )
    {
        this.loadedFromCache_ = value;
    }

    public final void setLogger( java.lang.Object value )
    {
        this.logger_ = value;
    }

    public final void setMainSchema( DataSchema value )
    {
        this.mainSchema_ = value;
    }

    public final void setModifiedInCache( boolean value )
    {
        this.modifiedInCache_ = value;
    }

    public final void setOpenEnumerations( boolean value )
    {
        this.hasOpenEnumerations_ = value;
    }

    public final void setOriginalText( java.lang.String value )
    {
        this.originalText_ = value;
    }

    public final void setProxyVersion( java.lang.String value )
    {
        this.proxyVersion_ = value;
    }

    public final void setResolvedText( java.lang.String value )
    {
        this.resolvedText_ = value;
    }

    /**
     * The source file name becomes the prefix of every CsdlException message built by
     * csdlException.
     */
    public final void setSourceFile( java.lang.String value )
    {
        this.sourceFile_ = value;
    }

    public final void setVersionCode( int value )
    {
        this.versionCode_ = value;
    }

    public final void setVersionText( java.lang.String value )
    {
        this.versionText_ = value;
    }

    private static CsdlOwner createOwner( java.lang.Object reference )
    {
        CsdlOwner owner = new CsdlOwner();
        owner.setReference( reference );
        return owner;
    }

    /**
     * Builds the default unique index that applyAnnotations gives a ClientRegistrationSet.
     */
    private static EntitySet.Index createIndex( boolean unique, String name, SortItemList items )
    {
        EntitySet.Index index = new EntitySet.Index();
        index.setUnique( unique );
        index.setName( name );
        index.setItems( items );
        return index;
    }

    /**
     * Only the value is set, so the order stays at the SortItem default until applyAnnotations
     * marks a descending entry.
     */
    private static SortItem createSortItem( QueryValue value )
    {
        SortItem sortItem = new SortItem();
        sortItem.setValue( value );
        return sortItem;
    }

}
