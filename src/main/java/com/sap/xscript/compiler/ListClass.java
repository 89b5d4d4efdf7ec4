/*
 * Adds target-language members to generated list classes so they work with each platform's native
 * collections. compile scans the superclass chain for a class named ListBase and dispatches on the
 * compiler's language to one of four per-language routines. Each routine builds raw verbatim code,
 * attaches it to new methods on the ClassWriter, and registers native interfaces. Optional factory
 * methods are emitted only when the class itself declares share or shareNullable. The private
 * factories at the end build the verbatim types, code fragments, blocks, parameters and tokens
 * that all routines use.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;

/**
 * Decorate subclasses of builtin <code>List</code> with additional members with
 * help of classic XScript services.
 */
public class ListClass
{
    /** Process list classes for the target language (skipped when bootstrapping). */
    public static void compile(ClassDef cls, ClassWriter cw)
    {
        Compiler c = cls.getCompiler();

        // Bootstrapping returns before any interface or method is added, so list classes compiled
        // in that mode get none of these members.
        if (c.getBootstrap())
            return;

        // True if any class in the superclass chain is named ListBase; the loop does not stop at
        // the first match, so repeats do not matter. The flag gates the JavaScript, Java and Swift
        // output.
        boolean builtinList = false;
        {
            ClassDefList sc = cls.superChain();
            int n = sc.length();
            for (int i = 0 ; i < n ; ++i)
            {
                ClassDef j = sc.get(i);
                if (StringOperator.equal(j.getName(), "ListBase"))
                    builtinList = true;
            }
        }

        // There is no default branch, so any other language value leaves the class unchanged.
        switch (c.getLanguage())
        {
            case 5: // JavaScript
                forJS(cls, cw, builtinList);
                break;

            case 4: // Java
                forJava(cls, cw, builtinList);
                break;

            case 2: // C#
                forCS(cls, cw, builtinList);
                break;

            case 7: // Swift
                forSwift(cls, cw, builtinList);
                break;
        }
    }

    public static void forCS(ClassDef cls, ClassWriter cw, boolean builtinList)
    {
        // The builtinList flag does not affect C# output: unlike the other three routines, these
        // members are added whether or not ListBase is in the super chain.
        Ignore.valueOf_boolean(builtinList);

        Compiler c = cls.getCompiler();
        Location l = cls.getLocation();

        // Type names are spliced into C# source as text, so itny is the C# spelling of the item
        // type and appears inside every generic argument below.
        Type it = cls.getType().getItemType();
        String itny = it.csName();

        VerbatimType etz = newVerbatimType(CharBuffer.join3("System.Collections.Generic.IEnumerator<", itny, ">"));
        VerbatimType  gz = newVerbatimType("System.Collections.IEnumerator");

        String  IList =         CharBuffer.join3("System.Collections.Generic.IList<", itny, ">");
        VerbatimType  IListz =  newVerbatimType(IList);
        String  List =          CharBuffer.join3("System.Collections.Generic.List<",  itny, ">");

        // For a basic item type, the concrete wrapper is a nested class: ".Of", then "Nullable"
        // when the item type is nullable, then the upper-first form of the non-nullable type name.
        // Non-basic types use GenericList<{itny}> itself.
        String gg =  it.isBasic() ?
                     CharBuffer.join5("SAP.XScript.Core.GenericList<", itny, ">.Of", it.isNullable() ? "Nullable" : "", CamelCase.upperFirst(it.notNullable().getName())) :
                     CharBuffer.join3("SAP.XScript.Core.GenericList<", itny, ">");

        //! Make List<{it}> implement System.Collections.Generic.IList<{it}>
        cw.getInterfaces().add(IList);
        // One raw block supplies the IList members that are not plain methods. The indexer
        // forwards to Get and Set. CopyTo writes Count items into the array starting at the given
        // index. Remove deletes the first match found by IndexOf and reports whether one existed.
        // The emitted text calls Get, Set, Count, IndexOf and RemoveAt, so the generated class
        // must provide them.
        VerbatimCode xc = newVerbatimCode(l, "cs", CharBuffer.join3(

                /* indexer */
                CharBuffer.join3("public virtual ", itny, " this[int index]\n"
                + "{\n"
                    + "    get\n"
                    + "    {\n"
                    + "        return this.Get(index);\n"
                    + "    }\n"
                + "    set\n"
                    + "    {\n"
                    + "        this.Set(index, value);\n"
                    + "    }\n"
                + "}\n"
                + "\n")

                , CharBuffer.join3("public virtual void CopyTo(", itny, "[] array, int index)\n"
                + "{\n"
                    + "    for (var i = 0; i < this.Count; i++, index++)\n"
                    + "    {\n"
                    + "        array[index] = this.Get(i);\n"
                    + "    }\n"
                + "}\n"
                + "\n")

                , CharBuffer.join3("public virtual bool Remove(", itny, " item)\n"
                + "{\n"
                    + "    var index = this.IndexOf(item);\n"
                    + "    if (index != -1)\n"
                    + "    {\n"
                    + "        this.RemoveAt(index);\n"
                    + "        return true;\n"
                    + "    }\n"
                    + "    else\n"
                    + "    {\n"
                    + "        return false;\n"
                    + "    }\n"
                + "}\n")

                /* Not implemented:
                 * -+- IsReadOnly
                 */
                ), c);
        // The block is attached to the writer as raw class-body code, not as a method.
        cw.getVerbatimCode().add(xc);

        /*
         *  public System.Collections.Generic.IEnumerator<{itny}> GetEnumerator()
         *  {
         *      return new {List}(this).GetEnumerator();
         *  }
         */
        MethodWriter mw= cw.newMethod("GetEnumerator").withReturnType(etz).withParameters(new CodeParameterList().withContext(c, l));
        // Enumerates a snapshot copied into a new List, so changes made to this list during
        // enumeration do not reach the enumerator.
        xc= newVerbatimCode(l, "cs", CharBuffer.join3("return new ", List, "(this).GetEnumerator();"), c);
        StatementList statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));
        mw.setCsModifiers("public");

        /*
         *  System.Collections.IEnumerator System.Collections.IEnumerable.GetEnumerator()
         *  {
         *      return new {List}(this).GetEnumerator();
         *  }
         */
        mw= cw.newMethod("System.Collections.IEnumerable.GetEnumerator").withReturnType(gz).withParameters(new CodeParameterList().withContext(c, l));
        // IList<T> also requires the non-generic IEnumerable.GetEnumerator, and it returns the
        // same kind of snapshot enumerator.
        xc= newVerbatimCode(l, "cs", CharBuffer.join3("return new ", List, "(this).GetEnumerator();"), c);
        statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));
        // The modifiers are empty because C# forbids access modifiers on explicit interface
        // implementations, and the dotted name makes this method one.
        mw.setCsModifiers("");

        // From is generated only if the class declares a share function. It wraps the incoming
        // IList in the wrapper chosen above, converts it with ToAnyList and passes the result to
        // Share.
        if (cls.findFunctionMustBe("share", false, true) != null)
        {
            {
                CodeParameter p= newCodeParameter("list", l, c, IListz);
                mw= cw.newMethod("From").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                mw.setStatic(true);
                xc= newVerbatimCode(l, "cs", CharBuffer.join5("return ", cls.targetName(), ".Share(new ", gg, "(list).ToAnyList());"), c);
                statements= new StatementList().addThis(xc);
                mw.setBody(newBlock(l, statements, c));
            }
        }

        if (cls.findFunctionMustBe("shareNullable", false, true) != null)
        {
            // For the nullable variant, IList, IListz and gg are reassigned to the T? forms. Here
            // gg is always the plain generic wrapper, without the basic-type Of suffix.
            IList=  CharBuffer.join3("System.Collections.Generic.IList<", itny, "?>");
            IListz= newVerbatimType(IList);

            gg=  CharBuffer.join3("SAP.XScript.Core.GenericList<", itny, "?>");

            // Provide FromNullable method
            {
                CodeParameter p= newCodeParameter("list", l, c, IListz);
                mw= cw.newMethod("FromNullable").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                mw.setStatic(true);
                xc= newVerbatimCode(l, "cs", CharBuffer.join5("return ", cls.targetName(), ".ShareNullable(new ", gg, "(list).ToAnyList());"), c);
                statements= new StatementList().addThis(xc);
                mw.setBody(newBlock(l, statements, c));
            }
        }
    }

    public static void forJS(ClassDef cls, ClassWriter cw, boolean builtinList)
    {
        // JavaScript members are added only to subclasses of ListBase.
        if (!builtinList)
            return;

        Compiler c = cls.getCompiler();
        Location l = cls.getLocation();

        Type  it  = cls.getType().getItemType();
        String  itny = it.jsName();

        VerbatimType  Arrayz = newVerbatimType(CharBuffer.join3("Array<", itny, ">"));
        String Iterator =  CharBuffer.join3("Iterable<", itny, ">");
        VerbatimType  itz = newVerbatimType(CharBuffer.join3("Iterator<", itny, ">"));

        // The class is declared to implement Iterable of the item type, which the
        // [Symbol.iterator] method below backs.
        cw.getInterfaces().add(Iterator);

        // Iterates over a copy of the list made by toArray
        MethodWriter mw = cw.newMethod("[Symbol.iterator]").withReturnType(itz).withParameters(new CodeParameterList().withContext(c, l));
        // Because the loop walks the copy, items added or removed during a for-of loop are not
        // seen by that loop.
        VerbatimCode xc = newVerbatimCode(l, "js", "return this.toArray()[Symbol.iterator]();", c);
         StatementList statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));

        {
            CodeParameter p= newCodeParameter("array", l, c, Arrayz);
            mw= cw.newMethod("fromArray").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
            mw.setStatic(true);
            mw.setNoThrows(true);
            // fromArray constructs with the no-argument constructor and calls add for each element
            // in array order; an empty array yields an empty list.
            xc= newVerbatimCode(l, "js", CharBuffer.join3("let result = new ", cls.targetName(), "();\nfor (let item of array) result.add(item);\nreturn result;"), c);
            statements= new StatementList().addThis(xc);
            mw.setBody(newBlock(l, statements, c));
            mw.setDocText(CharBuffer.join3(
                    "Convert array to list.\n"
                  , "@return New list with items copied from `array` parameter.\n"
                  , "@param array Array with source items."));
        }

        // fromNullable is emitted only if the class declares shareNullable. It calls addNullable,
        // so null array elements go through that method instead of add.
        if (cls.findFunctionMustBe("shareNullable", false, true) != null)
        {
            VerbatimType  ArrayNullz = newVerbatimType(CharBuffer.join3("Array<", itny, "|null>"));

            {
                CodeParameter p= newCodeParameter("array", l, c, ArrayNullz);
                mw= cw.newMethod("fromNullable").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                mw.setStatic(true);
                mw.setNoThrows(true);
                xc= newVerbatimCode(l, "js", CharBuffer.join3("let result = new ", cls.targetName(), "();\nfor (let item of array) result.addNullable(item);\nreturn result;"), c);
                statements= new StatementList().addThis(xc);
                mw.setBody(newBlock(l, statements, c));
                mw.setDocText(CharBuffer.join3(
                        "Convert array to list.\n"
                      , "@return New list with items copied from `array` parameter.\n"
                      , "@param array Array with nullable source items."));
            }
        }

        {
            mw= cw.newMethod("toArray").withReturnType(Arrayz).withParameters(new CodeParameterList().withContext(c, l));
            // toArray preallocates n slots from this.length and fills slot i with get(i).
            // [Symbol.iterator] above depends on it.
            xc= newVerbatimCode(l, "js", CharBuffer.join6(
                    "let n = this.length;\n"
                  , "let array = new Array<", itny, ">(n);\n"
                  , "for (let i = 0; i < n; i++) { array[i] = this.get(i); }\n"
                  , "return array;"), c);
            statements= new StatementList().addThis(xc);
            mw.setBody(newBlock(l, statements, c));
        }

    }

    public static void forJava(ClassDef cls, ClassWriter cw, boolean builtinList)
    {
        // Java members are added only to subclasses of ListBase.
        if (!builtinList)
            return;

        Compiler c = cls.getCompiler();
        Location l = cls.getLocation();

        Type  it  = cls.getType().getItemType();
        // The nullable form of the item type names every generic argument here: Iterable,
        // Iterator, List and the non-basic wrapper.
        String  itny = it.makeNullable().javaName();

        String Iterable =  CharBuffer.join3("java.lang.Iterable<", itny, ">");
        VerbatimType  itz = newVerbatimType(CharBuffer.join3("java.util.Iterator<", itny, ">"));
        VerbatimType  Listz = newVerbatimType(CharBuffer.join3("java.util.List<", itny, ">"));

        // Basic item types use a type-specific nested class (GenericList.Of plus the upper-first
        // type name) with no type argument. Other types use GenericList<{itny}>.
        String gg =  it.isBasic() ?
                     CharBuffer.join2("com.sap.xscript.core.GenericList.Of", CamelCase.upperFirst(it.notNullable().getName())) :
                     CharBuffer.join3("com.sap.xscript.core.GenericList<", itny, ">");

        cw.getInterfaces().add(Iterable);

        // Each call to iterator goes through toGeneric, so it constructs a new GenericList around
        // this list and iterates that.
        MethodWriter mw = cw.newMethod("iterator").withReturnType(itz).withParameters(new CodeParameterList().withContext(c, l));
        VerbatimCode xc = newVerbatimCode(l, "java", "return this.toGeneric().iterator();", c);
        StatementList statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));

        // toGeneric exposes this list as a java.util.List through the wrapper chosen above.
        mw = cw.newMethod("toGeneric").withReturnType(Listz).withParameters(new CodeParameterList().withContext(c, l));
        xc = newVerbatimCode(l, "java", CharBuffer.join3("return new ", gg, "(this);"), c);
        statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));

        // from exists only when share is declared. It wraps the java.util.List, converts it with
        // toAnyList and hands the result to share.
        if (cls.findFunctionMustBe("share", false, true) != null)
        {
            {
                CodeParameter p= newCodeParameter("list", l, c, Listz);
                mw= cw.newMethod("from").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                mw.setStatic(true);
                xc= newVerbatimCode(l, "java", CharBuffer.join5("return ", cls.targetName(), ".share(new ", gg, "(list).toAnyList());"), c);
                statements= new StatementList().addThis(xc);
                mw.setBody(newBlock(l, statements, c));
            }
        }

        // fromNullable takes the same parameter type and wrapper as from and differs only in
        // calling shareNullable.
        if (cls.findFunctionMustBe("shareNullable", false, true) != null)
        {
            // Provide FromNullable method
            {
                CodeParameter p= newCodeParameter("list", l, c, Listz);
                mw= cw.newMethod("fromNullable").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                mw.setStatic(true);
                xc= newVerbatimCode(l, "java", CharBuffer.join5("return ", cls.targetName(), ".shareNullable(new ", gg, "(list).toAnyList());"), c);
                statements= new StatementList().addThis(xc);
                mw.setBody(newBlock(l, statements, c));
            }
        }
    }

    /** Decorate Swift list classes with additional member functions. */
    public static void forSwift(ClassDef cls, ClassWriter cw, boolean builtinList)
    {
        // Swift members are added only to subclasses of ListBase.
        if (!builtinList)
            return;

        Compiler c = cls.getCompiler();
        Location l = cls.getLocation();

        Type  it  = cls.getType().getItemType();
        String  itny = it.swiftName();

        VerbatimType  Arrayz = newVerbatimType(CharBuffer.join3("Array<", itny, ">"));
        // The return type is IndexingIterator<Array<itny>>, which is the iterator type that
        // Swift's Array.makeIterator returns, matching the body below.
        VerbatimType Iteratorz  = newVerbatimType(CharBuffer.join3("IndexingIterator<", ObjectFunction.toString(Arrayz), ">"));

        /* Convert this list to an array and return array iterator */
        cw.getInterfaces().add("Sequence");
        // Sequence conformance relies on this method. Because it walks the array copy from
        // toArray, changes made during a for-in loop do not reach the loop.
        MethodWriter mw = cw.newMethod("makeIterator").withReturnType(Iteratorz).withParameters(new CodeParameterList().withContext(c, l));
        mw.setDocText("@return This list converted to a Swift iterator.");
        mw.setNoThrows(true);
        VerbatimCode xc = newVerbatimCode(l, "swift", "return self.toArray().makeIterator()", c);
        StatementList statements= new StatementList().addThis(xc);
        mw.setBody(newBlock(l, statements, c));

        // Provide subscript
        String verbatimCode = CharBuffer.join2(CharBuffer.join6(
                "public subscript(index: Int) -> ", itny, "\n{"
              , "\n    get"
              , "\n    {"
              , "\n        return self.item(at: index)"
            ), CharBuffer.join6(
                "\n    }"
              , "\n    set"
              , "\n    {"
              , "\n        self.update(at: index, item: newValue)"
              , "\n    }"
              , "\n}"
            ));
        // A subscript is not a method, so it is emitted as a raw Swift token that forwards to
        // item(at:) and update(at:item:). The token goes into the class definition's verbatim list
        // rather than the writer.
        VerbatimToken xt = newVerbatimToken(l, "swift", verbatimCode);

        cls.getVerbatimList().add(xt);

        // Provide FromArray method
        {
            CodeParameter p = newCodeParameter("array", l, c, Arrayz);
            mw = cw.newMethod("fromArray").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
            mw.setStatic(true);
            mw.setNoThrows(true);
            // fromArray preallocates with init(capacity:) using the array's count, then appends
            // the items in order.
            xc = newVerbatimCode(l, "swift", CharBuffer.join3(
                    "let result = ", cls.targetName(), "(capacity: array.count)\n"
                  + "for item in array { result.append(item) }\n"
                  + "return result"
                ), c);
            statements = new StatementList().addThis(xc);
            mw.setBody(newBlock(l, statements, c));
            mw.setDocText(CharBuffer.join3(
                    "Convert array to list.\n"
                  , "@return New list with items copied from `array` parameter.\n"
                  , "@param array Array with source items."));
        }

        if (cls.findFunctionMustBe("shareNullable", false, true) != null)
        {
            VerbatimType  ArrayOptz = newVerbatimType(CharBuffer.join3("Array<", itny, "?>"));

            // Provide FromOptional and FromNullable methods
            {
                CodeParameter p = newCodeParameter("array", l, c, ArrayOptz);

                // Both passes emit the same body and share one parameter object p. Pass 1 names
                // the method fromOptional; pass 2 names it fromNullable and prefixes the doc text
                // with a deprecation note.
                for (int i = 1; i <= 2; i++)
                {
                    boolean deprecated = i == 2;
                    mw= cw.newMethod(i == 1 ? "fromOptional" : "fromNullable").withReturnType(cls.getType()).withParameters(new CodeParameterList().withContext(c, l).addThis(p));
                    mw.setStatic(true);
                    mw.setNoThrows(true);
                    // The result of appendOptional is discarded with "_ =", and each element, nil
                    // included, is handed to appendOptional.
                    xc = newVerbatimCode(l, "swift", CharBuffer.join3(
                        "let result = ", cls.targetName(), "(capacity: array.count)\n"
                      + "for item in array { _ = result.appendOptional(item) }\n"
                      + "return result"
                    ), c);
                    statements = new StatementList().addThis(xc);
                    mw.setBody(newBlock(l, statements, c));
                    mw.setDocText(CharBuffer.join2(deprecated ? "Deprecated (renamed to [fromOptional]). " : "",
                            "Convert array to list.\n"
                          + "@return New list with items copied from `array` parameter.\n"
                          + "@param array Array with optional source items."));
                }
            }

        }

        {
            // Provide toArray method
            mw = cw.newMethod("toArray").withReturnType(Arrayz).withParameters(new CodeParameterList().withContext(c, l));
            mw.setDocText(
                    "@return This list converted to a Swift array.");
            mw.setNoThrows(true);
            // toArray reserves n slots and appends item(at: i) for each index in 0..<n.
            // makeIterator depends on it.
            xc = newVerbatimCode(l, "swift", CharBuffer.join7(
                    "let n = self.count\n"
                  , "var array = Array<", itny, ">()\n"
                  , "array.reserveCapacity(n)\n"
                  , "for i in 0..<n { array.append(self.item(at: i)) }\n"
                  , "return array"), c);
            statements = new StatementList().addThis(xc);
            mw.setBody(newBlock(l, statements, c));
        }

    }

    /**
     * Wraps a target-language type name as a type usable for return types and parameter types.
     */
    private static VerbatimType newVerbatimType(String name)
    {
        VerbatimType x = new VerbatimType();
        x.setName(name);
        return x;
    }

    /**
     * Creates a code fragment tagged with its target language. Each generated method body is one
     * such fragment inside a Block.
     */
    private static VerbatimCode newVerbatimCode(Location location, String language, String text, Compiler compiler)
    {
        VerbatimCode x = new VerbatimCode();
        x.setLocation(location);
        x.setLanguage(language);
        x.setText(text);
        x.setCompiler(compiler);
        return x;
    }

    /**
     * Wraps a statement list as a method body that shares the class's location and compiler.
     */
    private static Block newBlock(Location location, StatementList statements, Compiler compiler)
    {
        Block x = new Block();
        x.setLocation(location);
        x.setStatements(statements);
        x.setCompiler(compiler);
        return x;
    }

    /**
     * Builds a named method parameter; callers here pass a VerbatimType naming a native
     * collection.
     */
    private static CodeParameter newCodeParameter(String name, Location location, Compiler compiler, Type type)
    {
        CodeParameter x_= new CodeParameter();
        x_.setName(name);
        x_.setLocation(location);
        x_.setCompiler(compiler);
        x_.setType(type);
        return x_;
    }

    /**
     * Unlike newVerbatimCode, this sets no compiler, only location, language and text.
     */
    private static VerbatimToken newVerbatimToken(Location location, String language, String text)
    {
        VerbatimToken x = new VerbatimToken();
        x.setLocation(location);
        x.setLanguage(language);
        x.setText(text);
        return x;
    }

}
