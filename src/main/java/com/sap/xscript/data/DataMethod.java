/*
 * DataMethod holds the metadata for one callable: its names, its kind flags (function, action,
 * bound, composable, imported, extension, removed), its length, precision, scale and srid facets,
 * its return type and parameters, its overloads and its annotations. getTypeSignature joins
 * getSignatureForParameters and getSignatureForReturnType into one text signature. Those two
 * methods read the return type and parameters through CheckProperty.isDefined, so both fields need
 * setting before a signature is built. The annotation map is created lazily and read and written
 * only through two synchronized accessors. getOverload searches the overload map by key and throws
 * UndefinedException when no key matches.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;

/**
 * Metadata for one function or action: its names, return type, parameters, facets (length,
 * precision, scale, srid) and a map of overloads keyed by string.
 */
public class DataMethod {
   /**
    * canBeRemoved_ and isRemoved_ are independent flags, and setting one never changes the other.
    */
   private boolean canBeRemoved_ = false;
   private boolean isRemoved_ = false;
   /**
    * The name and path fields start as empty strings, so their getters return "" rather than null
    * until set.
    */
   private String localName_ = "";
   private String mangledName_ = "";
   private String qualifiedName_ = "";
   private String resourcePath_ = "";
   private String targetPath_ = "";
   /**
    * This field has no initializer, so it stays null until setUnboundMethod is called, unlike the
    * name fields above.
    */
   private String unboundMethod_;
   private boolean isExtension_ = false;
   private EntitySet entitySet_;
   /**
    * Also null until set, since no default is given.
    */
   private String httpMethod_;
   /**
    * Each DataMethod gets its own map, created here with DataMethodMap's default capacity of 16.
    */
   private DataMethodMap overloadMap_ = new DataMethodMap();
   /**
    * Stays null until getAnnotations runs, and is accessed only through get_annotations and
    * set_annotations, which lock on this instance.
    */
   private AnnotationMap _annotations_;
   private int sourceLine_ = 0;
   /**
    * Null until set; getReturnType reads it through CheckProperty.isDefined rather than returning
    * it directly.
    */
   private DataType returnType_;
   /**
    * Null until set; the signature methods and DataMethodCall.apply all read it through
    * getParameters.
    */
   private ParameterList parameters_;
   private boolean isImported_ = false;
   private boolean isFunction_ = false;
   private boolean isAction_ = false;
   private boolean isBound_ = false;
   private boolean isComposable_ = false;
   private DataMethodMetrics metrics_ = new DataMethodMetrics();
   /**
    * The only flag that defaults to true; all other boolean flags start false.
    */
   private boolean isUnicode_ = true;
   /**
    * Zero in a facet means "not set", which getFixedLength relies on when it treats equal zero
    * bounds as not fixed.
    */
   private int minLength_ = 0;
   private int maxLength_ = 0;
   private int precision_ = 0;
   private int scale_ = 0;
   private int srid_ = 0;
   private boolean isNullable_ = false;

   public Annotation getAnnotation(String term) {
      // Passes this method as the caller, so the annotation map's required lookup knows which
      // element asked for the term.
      return getAnnotations().getRequiredForCaller(term, this);
   }
   
   public AnnotationList getAnnotationList() {
      return getAnnotations().values();
   }
   
   public AnnotationMap getAnnotationMap() {
      return getAnnotations();
   }
   
   /**
    * Creates and stores an empty map on first use, so callers never get null back.
    */
   public AnnotationMap getAnnotations() {
      AnnotationMap map = get_annotations();
      if (map == null) {
         AnnotationMap newMap = new AnnotationMap();
         set_annotations(newMap);
         return newMap;
      } else {
         return map;
      }
   }
   
   public final boolean getCanBeRemoved() {
      return canBeRemoved_;
   }
   
   public final EntitySet getEntitySet() {
      return entitySet_;
   }
   
   /**
    * True only when both bounds are equal and non-zero. For example, min 10 and max 10 gives true,
    * but 0 and 0 (no length set) gives false.
    */
   public boolean getFixedLength() {
      int minLen = this.getMinLength();
      int maxLen = this.getMaxLength();
      return minLen == maxLen && minLen != 0;
   }
   
   public final String getHttpMethod() {
      return httpMethod_;
   }
   
   public String getImportedName() {
      // No separate imported name is stored; the resource path serves as the imported name.
      return this.getResourcePath();
   }
   
   public final String getLocalName() {
      return localName_;
   }
   
   public final String getMangledName() {
      return mangledName_;
   }
   
   public final int getMaxLength() {
      return maxLength_;
   }
   
   public final DataMethodMetrics getMetrics() {
      return metrics_;
   }
   
   public final int getMinLength() {
      return minLength_;
   }
   
   public String getName() {
      // Returns the qualified name, while DataMethodMap.add keys methods by local name, so the two
      // can differ.
      return this.getQualifiedName();
   }
   
   /**
    * Linear scan over a fresh entry list, comparing keys with StringOperator.equal. Throws
    * UndefinedException when no key matches instead of returning null.
    */
   public DataMethod getOverload(String name) {
      // entries() builds a new list with new Entry objects on every call, so each lookup allocates
      // and scans in linear time rather than using the map's keyed get.
      final DataMethodMap.EntryList entries = this.getOverloadMap().entries();
      final int count = entries.length();
      for (int index = 0; index < count; index++) {
         final DataMethodMap.Entry entry = entries.get(index);
         final String key = entry.getKey();
         final DataMethod overload = entry.getValue();
         if (StringOperator.equal(name, key)) {
            return overload;
         }
      }
      throw UndefinedException.withMessage(CharBuffer.join2("Undefined overload: ", name));
   }
   
   public final DataMethodMap getOverloadMap() {
      return overloadMap_;
   }
   
   public final ParameterList getParameters() {
      return CheckProperty.isDefined(this, "parameters", parameters_);
   }
   
   public final int getPrecision() {
      return precision_;
   }
   
   public final String getQualifiedName() {
      return qualifiedName_;
   }
   
   public final String getResourcePath() {
      return resourcePath_;
   }
   
   public final DataType getReturnType() {
      return CheckProperty.isDefined(this, "returnType", returnType_);
   }
   
   public final int getScale() {
      return scale_;
   }
   
   /**
    * Builds "(name:Type,...)", with a comma only between parameters; an empty list gives "()". A
    * nullable list parameter is written as its item type plus "?*". For example, a nullable list
    * of String named b gives "b:String?*". A non-nullable list keeps the list type's own name.
    */
   public String getSignatureForParameters() {
      CharBuffer sig = new CharBuffer();
      ParameterList parameters = this.getParameters();
      // Empty for the first parameter and set to "," at the end of each pass, so a separator goes
      // before every parameter but the first. For example, two parameters give
      // "(a:Int32,b:String)".
      String commaAfterFirst = "";
      sig.add('(');
      final int count = parameters.length();
      for (int index = 0; index < count; index++) {
         final Parameter parameter = parameters.get(index);
         sig.append(commaAfterFirst);
         sig.append(parameter.getName());
         sig.append(":");
         // Only a list that is also nullable takes this branch; a non-nullable list falls to the
         // else branch and prints the list type's own name.
         if (parameter.getType().isList() && parameter.isNullable()) {
             sig.append(parameter.getType().getItemType().getName());
             sig.append("?*");
         }
         else {
            sig.append(parameter.getType().getName());
            // A nullable non-list parameter gets a "?" suffix, e.g. "x:Int32?".
            if (parameter.isNullable()) {
               sig.append("?");
            }
        }
        
         commaAfterFirst = ",";
      }
      sig.add(')');
      return sig.toString();
   }
   
   public String getSignatureForReturnType() {
      CharBuffer sig = new CharBuffer();
      // Compared by identity with DataType.unknown, which is written as "void".
      if (this.getReturnType() == DataType.unknown) {
         // "void" is written without any "?" even when the method is marked nullable.
         sig.append("void");
      }
      else if (this.getReturnType().isList() && this.isNullable()) {
          sig.append(this.getReturnType().getItemType().getName());
          sig.append("?*");
      }
      else {
         sig.append(this.getReturnType().getName());
         if (this.isNullable()) {
            sig.append("?");
         }
      }
      return sig.toString();
   }
   
   public final int getSourceLine() {
      return sourceLine_;
   }
   
   public final int getSrid() {
      return srid_;
   }
   
   public final String getTargetPath() {
      return targetPath_;
   }
   
   /**
    * Full signature, e.g. "(x:Int32)=>String?" for one Int32 parameter and a nullable String
    * result.
    */
   public String getTypeSignature() {
      return (CharBuffer.join3(this.getSignatureForParameters(), "=>", this.getSignatureForReturnType()));
   }
   
   public final String getUnboundMethod() {
      return unboundMethod_;
   }
   
   
   private final AnnotationMap get_annotations() {
      // Only the annotation field is guarded by this lock; all other fields are read and written
      // without synchronization.
      synchronized (this){
        return _annotations_;
      }
   }
   
   public final boolean isAction() {
      return isAction_;
   }
   
   public final boolean isBound() {
      return isBound_;
   }
   
   public final boolean isComposable() {
      return isComposable_;
   }
   
   public final boolean isExtension() {
      return isExtension_;
   }
   
   public final boolean isFunction() {
      return isFunction_;
   }
   
   public final boolean isImported() {
      return isImported_;
   }
   
   public final boolean isNullable() {
      return isNullable_;
   }
   
   /**
    * A map holding a single entry does not count as overloaded; it takes two or more.
    */
   public boolean isOverloaded() {
      return this.getOverloadMap().size() > 1;
   }
   
   public final boolean isRemoved() {
      return isRemoved_;
   }
   
   public final boolean isUnicode() {
      return isUnicode_;
   }
   
   public final void setAction(boolean value) {
      isAction_ = value;
   }
   
   public final void setBound(boolean value) {
      isBound_ = value;
   }
   
   /**
    * Marks the method as removable only; isRemoved_ is set separately through setRemoved.
    */
   public final void setCanBeRemoved(boolean value) {
      canBeRemoved_ = value;
   }
   
   public final void setComposable(boolean value) {
      isComposable_ = value;
   }
   
   public final void setEntitySet(EntitySet value) {
      entitySet_ = value;
   }
   
   public final void setExtension(boolean value) {
      isExtension_ = value;
   }
   
   public final void setFunction(boolean value) {
      isFunction_ = value;
   }
   
   public final void setHttpMethod(String value) {
      httpMethod_ = value;
   }
   
   public final void setImported(boolean value) {
      isImported_ = value;
   }
   
   public final void setLocalName(String value) {
      localName_ = value;
   }
   
   public final void setMangledName(String value) {
      mangledName_ = value;
   }
   
   /**
    * Nothing enforces minLength_ <= maxLength_; getFixedLength compares the two values exactly as
    * stored.
    */
   public final void setMaxLength(int value) {
      maxLength_ = value;
   }
   
   public final void setMinLength(int value) {
      minLength_ = value;
   }
   
   public final void setNullable(boolean value) {
      isNullable_ = value;
   }
   
   /**
    * Stores the given list reference itself, so later changes to that list show up in this
    * method's signatures.
    */
   public final void setParameters(ParameterList value) {
      parameters_ = value;
   }
   
   public final void setPrecision(int value) {
      precision_ = value;
   }
   
   public final void setQualifiedName(String value) {
      qualifiedName_ = value;
   }
   
   public final void setRemoved(boolean value) {
      isRemoved_ = value;
   }
   
   public final void setResourcePath(String value) {
      resourcePath_ = value;
   }
   
   /**
    * Passing DataType.unknown makes getSignatureForReturnType write "void".
    */
   public final void setReturnType(DataType value) {
      returnType_ = value;
   }
   
   public final void setScale(int value) {
      scale_ = value;
   }
   
   public final void setSourceLine(int value) {
      sourceLine_ = value;
   }
   
   public final void setSrid(int value) {
      srid_ = value;
   }
   
   public final void setTargetPath(String value) {
      targetPath_ = value;
   }
   
   public final void setUnboundMethod(String value) {
      unboundMethod_ = value;
   }
   
   public final void setUnicode(boolean value) {
      isUnicode_ = value;
   }
   
   
   private final void set_annotations(AnnotationMap value) {
      // Uses the same lock as get_annotations, so a thread that reads the field after this write
      // sees the stored map.
      synchronized (this){
        _annotations_ = value;
      }
   }
   
   /**
    * Shows only the type tag and the qualified name, not the signature.
    */
   public  String toString() {
		// A new AnyMap is built on every call, so the text reflects the current qualified name.
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("DataMethod"));
		map.set("name" ,StringValue.of(this.getName()));
		return map.toString();
	}
}
