/*
 * Holds the CSDL metadata, a set of bind option flags, a version code and a stack of expected
 * entity sets, which are consulted while values are bound, formatted or patched. Every type,
 * entity set and data method lookup goes through the CsdlDocument supplied at construction. The
 * expected-set stack is pushed by forEntity, withExpected and pushExpected, popped by popExpected
 * and read by topExpected. inferEntitySet can fill the stack from a URL fragment when nothing
 * specific has been pushed. The fluent for* and with* methods change this instance and return it
 * rather than building a copy.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;

public class DataContext
{
    /**
     * Bit flags that are combined into bindOptions_; within this class only KEY_AND_CHANGES is
     * tested, in prepareToPatch.
     */
    public static final int KEY_ONLY = 0x1;
    public static final int KEY_AND_CHANGES = 0x2;
    public static final int SEND_TO_CLIENT = 0x4;
    public static final int VALUE_TO_STRING = 0x8;
    public static final int FULL_METADATA = 0x10;

    private CsdlDocument csdlDocument_;

    /**
     * The last element is the top; EntitySet.undefined may sit here alone as a placeholder that
     * inferEntitySet replaces.
     */
    private EntitySetList expectedStack = new EntitySetList();

    /**
     * Zero means no bind flags are set until withOptions or setBindOptions is called.
     */
    private int bindOptions_ = 0;
    private int versionCode_ = 0;

    /**
     * csdl must be non-null because its version code is read at once, and that code becomes the
     * default version until forVersion or withVersion overrides it.
     */
    public DataContext(CsdlDocument csdl)
    {
        setCsdlDocument(csdl);
        setVersionCode(csdl.getVersionCode());
    }

    /**
     * Depth-first search of the subtype tree, checking the formal type itself before its subtypes
     * in list order; the first name match wins and null means no type in the tree has that name.
     */
    public static ComplexType findActualComplex(ComplexType formalType, String typeName)
    {
        if (StringOperator.equal(formalType.getName(), typeName))
            return formalType;

        ComplexTypeList subtypes = formalType.getSubtypes();
        if (subtypes != null)
        {
            int n = subtypes.length();
            for (int i = 0; i < n; ++i)
            {
                ComplexType ct = subtypes.get(i);
                ComplexType actualType = findActualComplex(ct, typeName);
                if (actualType != null)
                    return actualType;
            }
        }

        return null;
    }

    /**
     * Same depth-first search as findActualComplex, applied to entity types and their subtypes.
     */
    public static EntityType findActualEntity(EntityType formalType, String typeName)
    {
        if (StringOperator.equal(formalType.getName(), typeName))
            return formalType;

        EntityTypeList subtypes = formalType.getSubtypes();
        if (subtypes != null)
        {
            int n = subtypes.length();
            for (int i = 0; i < n; ++i)
            {
                EntityType et = subtypes.get(i);
                EntityType actualType = findActualEntity(et, typeName);
                if (actualType != null)
                    return actualType;
            }
        }

        return null;
    }

    /**
     * Returns a new context on every call, so callers never share its stack or options.
     */
    public static DataContext forConversionToString()
    {
        return new ValueToStringContext();
    }

    /**
     * A null entity set is ignored here, whereas withExpected pushes whatever it is given.
     */
    public DataContext forEntity(EntitySet entitySet)
    {
        if (entitySet != null)
            pushExpected(entitySet);

        return this;
    }

    /**
     * Delegates to withVersion, so it also mutates and returns this instance.
     */
    public DataContext forVersion(int version)
    {
        return withVersion(version);
    }

    public int getBindOptions()
    {
        return bindOptions_;
    }

    public ComplexType getComplexType(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getComplexType(name);
    }

    public CsdlDocument getCsdlDocument()
    {
        // Every lookup below goes through this getter, so all of them share whatever
        // CheckProperty.isDefined does when no document was set.
        return (CsdlDocument) CheckProperty.isDefined(this, "DataContext.csdlDocument", csdlDocument_);
    }

    public DataMethod getDataMethod(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getDataMethod(name);
    }

    public Object getDocument(DataType dataType, String location)
    {
        Ignore.valueOf_any(dataType);
        Ignore.valueOf_string(location);

        return null;
    }

    public EntitySet getEntitySet(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getEntitySet(name);
    }

    public EntityType getEntityType(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getEntityType(name);
    }

    /**
     * The optional lookups read the maps directly and can yield null on a miss; makeRelative and
     * inferEntitySet rely on that null to move on.
     */
    public DataMethod getOptionalDataMethod(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getDataMethods().get(name);
    }

    public EntitySet getOptionalEntitySet(String name)
    {
        CsdlDocument csdl = getCsdlDocument();
        return csdl.getEntitySets().get(name);
    }

    public String getServiceRoot()
    {
        return "http://odata.host/";
    }

    public int getVersionCode()
    {
        return versionCode_;
    }

    public boolean hasMetadata()
    {
        return true;
    }

    /**
     * Only acts when the stack is empty or holds just the undefined placeholder, and then pushes
     * the entity set named after the URL's '#'. It returns true only when such a set was found and
     * pushed.
     */
    public boolean inferEntitySet(String url)
    {
        if (url != null)
        {
            EntitySetList stack = this.expectedStack;
            int n = stack.length();
            // && binds tighter than ||, so this reads as "empty, or exactly one entry that is the
            // placeholder".
            if (n == 0 || n == 1 && stack.get(0) == EntitySet.undefined)
            {
                // The placeholder is removed before the lookup, so when no set matches, the stack
                // is left empty.
                if (n == 1)
                    stack.removeLast();

                // Example: for "$metadata#Products(1)/Name" the suffix is "Products(1)/Name", the
                // first '(' is at index 8 and the name looked up is "Products".
                int hashPos = StringFunction.indexOf(url, "#");
                if (hashPos != -1)
                {
                    String urlSuffix = StringFunction.slice(url, hashPos + 1);
                    // Without a '(' or '/', the whole suffix after '#' is taken as the set name.
                    int endPos = StringFunction.indexOfAny(urlSuffix, "(/");
                    if (endPos == -1)
                        endPos = urlSuffix.length();

                    String esName = StringFunction.slice(urlSuffix, 0, endPos);
                    CsdlDocument csdl = this.getCsdlDocument();
                    EntitySet es = csdl.getEntitySets().get(esName);
                    if (es != null)
                    {
                        stack.add(es);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public String makeRelative(String url)
    {
        if (url != null)
        {
            int colon = StringFunction.indexOf(url, "://");

            int start = 0;
            if (colon != -1)
            {
                // Scanning begins at the first '/' after the host; a URL with no path slash there
                // has no segment to test and gives null.
                start = StringFunction.indexOf(url, "/", colon + 3);
                if (start == -1)
                    return null;
            }

            char c;
            String name;

            int n = url.length();
            // The loop runs to n inclusive and treats that extra position as '/', so a final
            // segment with no trailing delimiter is still tested.
            for (int i = start; i <= n; ++i)
            {
                c = i == n ? '/' : url.charAt(i);
                if (c == '/' || c == '?' || c == '(')
                {
                    name = StringFunction.substring(url, start, i);
                    // Names are percent-decoded before lookup, so "My%20Set" is matched against an
                    // entity set named "My Set".
                    name = StringFunction.percentDecode(name);

                    EntitySet es = this.getOptionalEntitySet(name);
                    // Entity sets are tried before data methods, and the returned text starts at
                    // the matched segment, not after it.
                    if (es != null)
                        return StringFunction.slice(url, start);

                    DataMethod dm = this.getOptionalDataMethod(name);
                    if (dm != null)
                        return StringFunction.slice(url, start);

                    // Only '/' moves the segment start; after '?' or '(' the candidate name keeps
                    // growing from the same start until the next delimiter.
                    if (c == '/')
                        start = i + 1;
                }
            }
        }

        return null;
    }

    public void popExpected ()
    {
        EntitySetList stack = this.expectedStack;
        stack.removeLast();
    }

    /**
     * Undoes what prepareToPatch may have attached: a complex value loses its old-complex link,
     * and any other value is left untouched.
     */
    public void prepareToFormat(DataValue value)
    {
        if (value instanceof ComplexValue)
        {
            ComplexValue complexValue = (ComplexValue)value;
            complexValue.setOldComplex(null);
        }
    }

    /**
     * Links the old complex value only when both values are complex and the KEY_AND_CHANGES bit is
     * set. In every other case nothing changes, and an earlier link is not cleared here.
     */
    public void prepareToPatch(DataValue value, DataValue old)
    {
        if (value instanceof ComplexValue && old instanceof ComplexValue)
        {
            ComplexValue newValue = (ComplexValue)value;
            ComplexValue oldValue = (ComplexValue)old;
            int options = this.getBindOptions();
            if ((options & KEY_AND_CHANGES) != 0)
                newValue.setOldComplex(oldValue);
        }
    }

    /**
     * Accepts any value, including null, with no check.
     */
    public void pushExpected(EntitySet entitySet)
    {
        EntitySetList stack = this.expectedStack;
        stack.add(entitySet);
    }

    /**
     * Searches built-in, simple, enum, complex and then entity types, in that order. The first map
     * that holds the name wins, so a built-in name shadows a user type of the same name; null
     * means no map has it.
     */
    public DataType resolveAnyType(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        DataType dt = csdl.getBuiltinTypes().get(name);
        if (dt != null)
            return dt;

        SimpleType st = csdl.getSimpleTypes().get(name);
        if (st != null)
            return st;

        EnumType nt = csdl.getEnumTypes().get(name);
        if (nt != null)
            return nt;

        ComplexType ct = csdl.getComplexTypes().get(name);
        if (ct != null)
            return ct;

        EntityType et = csdl.getEntityTypes().get(name);
        if (et != null)
            return et;

        return null;
    }

    public void setBindOptions(int value)
    {
        bindOptions_ = value;
    }

    public void setCsdlDocument(CsdlDocument value)
    {
        csdlDocument_ = value;
    }

    public void setVersionCode(int value)
    {
        versionCode_ = value;
    }

    /**
     * An empty stack reports EntitySet.undefined rather than null.
     */
    public EntitySet topExpected()
    {
        EntitySetList stack = this.expectedStack;
        if (stack.length() == 0)
            return EntitySet.undefined;

        return stack.last();
    }

    /**
     * Each push should be paired with a later popExpected so the previous expectation is restored.
     */
    public DataContext withExpected(EntitySet entitySet)
    {
        pushExpected(entitySet);
        return this;
    }

    /**
     * Replaces all flags rather than OR-ing them in; for example, withOptions(KEY_ONLY) after
     * KEY_AND_CHANGES leaves bindOptions_ at 0x1.
     */
    public DataContext withOptions(int options)
    {
        setBindOptions(options);
        return this;
    }

    public DataContext withVersion(int version)
    {
        setVersionCode(version);
        return this;
    }
}
