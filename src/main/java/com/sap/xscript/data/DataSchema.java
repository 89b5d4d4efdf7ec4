/*
 * Holds one schema's namespace, alias and source line, plus maps of annotation terms, methods,
 * simple, enum, complex and entity types, entity sets, singletons, containers and lookup tables.
 * Each of these maps is created with the object and returned directly by its getter, so callers
 * fill them in place. Only the annotation map is created lazily, on first access, with its field
 * read and written under the object's lock. toString renders a small map with the type name, the
 * namespace and, when set, the alias.
 */
package com.sap.xscript.data;

public class DataSchema {

	private String namespace_ = "";
	private String alias_;
	private AnnotationMap _annotations_;
	private int sourceLine_ = 0;
	private AnnotationTermMap annotationTerms_ = new AnnotationTermMap();
	private DataMethodMap dataMethods_ = new DataMethodMap();
	private SimpleTypeMap simpleTypes_ = new SimpleTypeMap();
	private EnumTypeMap enumTypes_ = new EnumTypeMap();
	private ComplexTypeMap complexTypes_ = new ComplexTypeMap();
	private EntityTypeMap entityTypes_ = new EntityTypeMap();
	private EntitySetMap entitySets_ = new EntitySetMap();
	private EntitySetMap singletons_ = new EntitySetMap();
	private EntityContainerMap entityContainers_ = new EntityContainerMap();
	private DataMethodMap lookupMethods_ = new DataMethodMap();
	private EntitySetMap lookupSets_ = new EntitySetMap();
	private EntitySetMap lookupSingletons_ = new EntitySetMap();

	public final String getAlias() {
		return this.alias_;
	}

	/**
	 * When the term is absent, getRequiredForCaller decides what happens and receives this schema
	 * as the caller.
	 */
	public Annotation getAnnotation(String term) {
		Annotation result;
		result = getAnnotations().getRequiredForCaller(term, this);
		return result;
	}

	public AnnotationList getAnnotationList() {
		AnnotationList result;
		AnnotationMap annotations;
		annotations = getAnnotations();
		result = annotations.values();
		return result;
	}

	public AnnotationMap getAnnotationMap() {
		AnnotationMap result;
		result = getAnnotations();
		return result;
	}

	public final AnnotationTermMap getAnnotationTerms() {
		return this.annotationTerms_;
	}

	/**
	 * On the first call, creates an empty AnnotationMap and stores it; later calls return the
	 * stored map. The other annotation accessors all go through this method.
	 */
	public AnnotationMap getAnnotations() {
		AnnotationMap result;
		AnnotationMap cached = get_annotations();
		if(cached == null)  {
			result = new AnnotationMap();
			set_annotations(result);
			return result;
		}
		return cached;
	}

	public final ComplexTypeMap getComplexTypes() {
		return this.complexTypes_;
	}

	public final DataMethodMap getDataMethods() {
		return this.dataMethods_;
	}

	public final EntityContainerMap getEntityContainers() {
		return this.entityContainers_;
	}

	public final EntitySetMap getEntitySets() {
		return this.entitySets_;
	}

	public final EntityTypeMap getEntityTypes() {
		return this.entityTypes_;
	}

	public final EnumTypeMap getEnumTypes() {
		return this.enumTypes_;
	}

	public final DataMethodMap getLookupMethods() {
		return this.lookupMethods_;
	}

	public final EntitySetMap getLookupSets() {
		return this.lookupSets_;
	}

	public final EntitySetMap getLookupSingletons() {
		return this.lookupSingletons_;
	}

	public final String getNamespace() {
		return this.namespace_;
	}

	public final SimpleTypeMap getSimpleTypes() {
		return this.simpleTypes_;
	}

	public final EntitySetMap getSingletons() {
		return this.singletons_;
	}

	public final int getSourceLine() {
		return this.sourceLine_;
	}

	/**
	 * The read is synchronized on this object, matching set_annotations.
	 */
	private final AnnotationMap get_annotations() {
		synchronized(this) {
			return this._annotations_;
		}
	}

	public final void setAlias(String value) {
		this.alias_ = value;
	}

	public final void setNamespace(String value) {
		this.namespace_ = value;
	}

	public final void setSourceLine(int value) {
		this.sourceLine_ = value;
	}

	private final void set_annotations(AnnotationMap value) {
		synchronized(this) {
			_annotations_ = value;
		}
	}

	@Override
	public String toString() {
		String result;
		AnyMap map;
		map = new AnyMap();
		map.set("@type", StringValue.of("DataSchema"));
		map.set("namespace", StringValue.of(getNamespace()));
		String alias = getAlias();
		if(alias != null) {
			StringValue any;
			any = StringValue.ofNullable(getAlias());
			map.set("alias", any);
		}
		result = map.toString();
		return result;
	}
}
