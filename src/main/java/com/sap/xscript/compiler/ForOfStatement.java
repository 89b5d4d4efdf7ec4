/*
 * Generates target-language code for a for-of loop over a list value, binding either one item
 * variable or several destructured properties of each item. write first tries writeSimple, which
 * emits a native C#, Java or Swift loop when there is one plain, unmodified bind over a list that
 * is not an iterator type. Otherwise write lowers the loop itself. Iterator types become a
 * hasNext/next while loop, and other lists become an indexed loop bounded by their length. Both
 * forms sit inside an extra block that holds the synthesized locals. The private factory methods
 * build those synthesized LocalVariable and LetStatement nodes, and the getters read bind, list
 * and body through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableBoolean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.data.StringList;

@SuppressWarnings("unchecked")
public class ForOfStatement extends Statement
{
    /**
     * Loop variables: a single entry is a plain item binding, while entries carrying a bind
     * property are read as fields of each item.
     */
    private LocalVariableList bind_;
    /**
     * Expression whose items are iterated; its type decides between the iterator form and the
     * indexed form.
     */
    private Value list_;
    private Statement body_;

    public final LocalVariableList getBind()
    {
        return CheckProperty.isDefined(this, "bind", bind_);
    }

    public final Statement getBody()
    {
        return CheckProperty.isDefined(this, "body", body_);
    }

    public final Value getList()
    {
        return CheckProperty.isDefined(this, "list", list_);
    }

    public final void setBind(LocalVariableList value)
    {
        bind_ = value;
    }

    public final void setBody(Statement value)
    {
        body_ = value;
    }

    public final void setList(Value value)
    {
        list_ = value;
    }

    @Override
    public void write(CodeWriter code)
    {
        // When writeSimple returns true it has already written the whole loop, including the body.
        if (this.writeSimple(code))
            return;

        String optSpace = this.optionalSpace();

        Compiler compiler = this.getCompiler();
        Location location = this.getLocation();
        // Minify mode swaps the descriptive suffixes of synthesized names (_iterator, _list,
        // _count, _index) for single letters.
        boolean minify = compiler.MINIFY_TS();
        boolean swift = compiler.getGenerateSwift();

        LocalVariableList bind = this.getBind();
        LocalVariable firstBind = bind.get(0);
        // Destructuring is decided by the first bind alone; the later destructuring loops then
        // read a bind property from every entry.
        boolean destructuring = firstBind.getBindProperty() != null;
        MutableBoolean modifiedItem = new MutableBoolean();
        // A plain bind shares its own MutableBoolean with the synthesized item variable. A
        // destructuring loop gives the item variable a fresh flag instead.
        if (!destructuring)
            modifiedItem = firstBind.isModified();
        // The minified name is preferred when present; otherwise the source name is used.
        String itemName = StringDefault.ifNull(firstBind.getMinifiedName(), firstBind.getName());

        if (destructuring)
        {
            int n = bind.length();

            // Example: binds a, b, c give itemName "a_b_c" before targetVar. This joined name
            // prefixes every synthesized variable, keeping them apart from the bound names.
            for (int i = 1; i < n; i++)
                itemName = CharBuffer.join3(itemName, "_", bind.get(i).getName());
            itemName = compiler.targetVar(itemName);
        }

        Value list = this.getList();
        boolean iterator = list.getType().getIterableItemType() != null;
        ClassType listClassType = list.getType().classType();

        // simpleXS can return null, in which case the emitted comment shows "..." for the list.
        String listComment = list.simpleXS();
        if (listComment == null)
            listComment = "...";

        if (iterator)
        {
            ClassDef cls = listClassType.getRequiredClassDefinition();
            // The item type is taken from the return type of next, not from the list type.
            FunctionDef hasNext = NullableObject.getValue(cls.findFunctionMustBe("hasNext", true, false));
            FunctionDef nextFun = NullableObject.getValue(cls.findFunctionMustBe("next", true, false));

            Type itemType = nextFun.getType();

            // let _iterator = items; while (_iterator.hasNext())
            // { let item = _iterator.next(); ...
            LocalVariable iterVar = this.newLocalVariable(CharBuffer.join2(itemName, minify ? "i" : "_iterator"), location, compiler, listClassType, list);
            // Each pass initializes the item variable with a call to next on the iterator
            // variable, sharing the modified flag chosen above.
            LocalVariable itemVar = this.newModifiedLocalVariable(modifiedItem, itemName, location, compiler, itemType, iterVar.invoke0(itemType, nextFun.getName()));
            Statement letIter = this.newLetStatement(true, iterVar).withContext(this);
            Statement letItem = this.newLetStatement(true, itemVar).withContext(this);

            String iterListComment = list.simpleXS();
            if (iterListComment == null)
                iterListComment = "...";

            if (!compiler.MINIFY_TS())
                code.writeln(CharBuffer.join5("// for (let ", itemName, " of ", iterListComment, ")"));

            // swiftDo is written before the outer block opens, so the iterator let and the while
            // loop share that block's scope.
            this.swiftDo(code);
            code.begin();
            letIter.write(code);
            // The while header calls hasNext on the iterator variable, so the iterator must be
            // declared first by letIter.
            code.writeln(CharBuffer.join6(this.loopLabel(), "while", optSpace, "(", iterVar.invoke0(Type.BOOLEAN, hasNext.getName()).toCode(), ")"));
            code.begin();
            letItem.write(code);

            // Each destructured bind is given the matching field of the item variable as its value
            // before its let is written. Non-field properties are attached with withProperty,
            // while plain fields pass null.
            if (destructuring)
            {
                LocalVariableList localList = this.getBind();
                int localCount = localList.length();

                for (int localIndex = 0; localIndex < localCount; localIndex++)
                {
                    LocalVariable local = localList.get(localIndex);
                    PropertyDef bindProp = NullableObject.getValue(local.getBindProperty());

                    local.setValue(
                        itemVar.getField(bindProp.getType(), bindProp.getField())
                        .withProperty(bindProp.isField() ? null : bindProp)
                        .withCompiler(compiler)
                        .withLocation(location));

                    Statement letLocal = this.newLetStatement(true, local).withContext(this);

                    letLocal.write(code);
                }
            }

            // The body is written without its own braces because the while block opened above
            // already encloses it, after the item lets.
            this.getBody().writeNoBlock(code);

            // The first end closes the while block and the second closes the outer block holding
            // the iterator variable.
            code.end();
            code.end();
        }
        else
        {
            // for (const _list = items, _count = _list.length, _index = 0; _index < _count; _index++)
            Type elementType = listClassType.getItemType();
            Type indexType = Type.INT;
            // Parameters and locals are indexed directly. Any other expression is stored once in
            // listVar, so it is not evaluated again for length and for every get.
            boolean useListDirectly = list instanceof CodeParameter || list instanceof LocalVariable; // useListDirectly means directly used (no copy) if param or local
            LocalVariable listVar = this.newLocalVariable(CharBuffer.join2(itemName, minify ? "x" : "_list"), location, compiler, listClassType, list);
            Value useList = useListDirectly ? list : Any_as_compiler_Value.cast(listVar);
            // Example: item "x" gives "x_list" and "x_count", or "xx" and "xn" when minifying. The
            // count is the length property of whichever list value is used.
            LocalVariable countVar = this.newLocalVariable(CharBuffer.join2(itemName, minify ? "n" : "_count"), location, compiler, indexType, useList.getProperty(indexType, "length"));
            LocalVariable indexVar = this.newTypedLocalVariable(CharBuffer.join2(itemName, minify ? "i" : "_index"), location, compiler, indexType);

            // The loop header assigns and increments the index, so it is flagged modified before
            // its let is written.
            indexVar.isModified().setValue(true);

            // Swift reads elements with item(at:), using the "at" argument label; other targets
            // call get with the index.
            MethodCall getItem = compiler.getGenerateSwift() ?
                useList.invoke1(elementType, "item", indexVar).withSwiftLabels(new StringList().addThis("at")) :
                useList.invoke1(elementType, "get", indexVar)
            ;
            // The element variable carries over the first bind's indexOrCount setting.
            LocalVariable elementVar = this.newIndexedLocalVariable(modifiedItem, itemName, location, compiler, elementType, getItem, firstBind.getIndexOrCount());

            // Only the list let takes this statement's noThrows setting, since it alone evaluates
            // the source expression. The count, index and item lets are written with true.
            Statement letList = this.newLetStatement(this.getNoThrows(), listVar).withContext(this);
            Statement letCount = this.newLetStatement(true, countVar).withContext(this);
            Statement letIndex = this.newLetStatement(true, indexVar).withContext(this);
            Statement letItem = this.newLetStatement(true, elementVar).withContext(this);

            // These are the target-language spellings used inside the hand-written loop header
            // text.
            String countName = compiler.targetVar(countVar.getName());
            String indexName = compiler.targetVar(indexVar.getName());

            if (!compiler.MINIFY_TS())
                code.writeln(CharBuffer.join5("// for (let ", itemName, " of ", listComment, ")"));

            this.swiftDo(code);
            code.begin();
            // letList is skipped when the list is used directly, so listVar is then never
            // declared.
            if (!useListDirectly)
                letList.write(code);
            letCount.write(code);
            // Swift uses a half-open range such as "for x_index in 0..<x_count", so the index
            // needs no separate let.
            if (swift)
                code.writeln(CharBuffer.join5(this.loopLabel(), "for ", indexName, " in 0..<", countName));
            else
            {
                letIndex.write(code);
                // Example: with optSpace a single space and no label, this writes "for (x_index =
                // 0; x_index < x_count; x_index++)".
                code.writeln(
                    CharBuffer.join2(
                        CharBuffer.join8(this.loopLabel(), "for", optSpace, "(", indexName, " = 0;", optSpace, indexName),
                        CharBuffer.join8(optSpace, "<", optSpace, countName, ";", optSpace, indexName, "++)")));
            }
            code.begin();
            // The element let sits inside the loop block, so each pass reads the element at the
            // current index.
            letItem.write(code);

            // Same destructuring as in the iterator form, but fields are read from the element
            // variable.
            if (destructuring)
            {
                LocalVariableList localList = this.getBind();
                int localCount = localList.length();

                for (int localIndex = 0; localIndex < localCount; localIndex++)
                {
                    LocalVariable local = localList.get(localIndex);
                    PropertyDef bindProp = NullableObject.getValue(local.getBindProperty());

                    local.setValue(
                        elementVar.getField(bindProp.getType(), bindProp.getField())
                        .withProperty(bindProp.isField() ? null : bindProp)
                        .withCompiler(compiler)
                        .withLocation(location));

                    Statement letLocal = this.newLetStatement(true, local).withContext(this);

                    letLocal.write(code);
                }
            }

            this.getBody().writeNoBlock(code);

            // Closes the loop block, then the outer block holding the list, count and index
            // variables.
            code.end();
            code.end();
        }
    }

    /**
     * Returns true only after writing a complete native loop. Every false return happens before
     * anything is written, so write can then lower the loop itself.
     */
    public boolean writeSimple(CodeWriter code)
    {
        Compiler compiler = this.getCompiler();
        Value list = this.getList();

        // Generic lists qualify only for Java, C# or Swift output, and other lists only when
        // generating examples. The language switch below still rejects any other language.
        if (list.getType().isGenericList())
        {
            if (!(compiler.getGenerateJava() || compiler.getGenerateCS() || compiler.getGenerateSwift()))
                return false;
        }
        else if (!compiler.getGenerateExamples())
            return false;

        LocalVariableList bind = this.getBind();

        if (bind.length() != 1)                 // Only write simple if we have a single bind variable
            return false;

        LocalVariable firstBind = bind.get(0);
        boolean destructuring = firstBind.getBindProperty() != null;

        if (destructuring)                      // Destructuring binds are not written in simple form
            return false;

        boolean iterator = list.getType().getIterableItemType() != null;

        if (iterator)                           // Iterable types need the hasNext/next loop
            return false;

        if (firstBind.isModified().getValue())  // Simple write wouldn't properly handle modified variables
            return false;

        ClassType listClassType = list.getType().classType();
        Type itemType = listClassType.getItemType();
        // The list expression is placed straight into the loop header, because these native forms
        // evaluate it once.
        String listCode = list.toCode();

        switch (compiler.getLanguage())
        {
        default: return false;
        case 2: // C#
            code.writeln(CharBuffer.join5("foreach (var ", firstBind.getName(), " in ", listCode, ")"));
            break;
        case 4: // Java
            {
                // Java's enhanced for needs an explicit element type, while the C# form uses var
                // and the Swift form needs no type.
                String javaItemType = itemType.javaName();
                code.writeln(CharBuffer.join8(this.loopLabel(), "for (", javaItemType, " ", firstBind.getName(), " : ", listCode, ")"));
            }
            break;
        case 7: // Swift
            code.writeln(CharBuffer.join5(this.loopLabel(), "for ", firstBind.getName(), " in ", listCode));
            break;
        }

        // The body is written without its own braces inside the block opened here.
        code.begin();
        this.getBody().writeNoBlock(code);
        code.end();

        return true;
    }

    /**
     * Builds a synthesized local with an initial value and does not set a modified flag.
     */
    private LocalVariable newLocalVariable(
        String name, Location location, Compiler compiler, Type type, Value value) // from_class:LocalVariable
    {
        LocalVariable x = new LocalVariable();
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    /**
     * Stores the given MutableBoolean itself, so later changes to the flag are seen through both
     * variables.
     */
    private LocalVariable newModifiedLocalVariable(
        MutableBoolean modified, String name, Location location, Compiler compiler, Type type, Value value) // from_class:LocalVariable
    {
        LocalVariable x = new LocalVariable();
        x.setModified(modified);
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    private LetStatement newLetStatement(
        boolean noThrows, LocalVariable variable) // from_class:LetStatement
    {
        LetStatement x = new LetStatement();
        x.setNoThrows(noThrows);
        x.setVariable(variable);
        return x;
    }

    /**
     * No initial value is set; the indexed loop header assigns the index.
     */
    private LocalVariable newTypedLocalVariable(
        String name, Location location, Compiler compiler, Type type) // from_class:LocalVariable
    {
        LocalVariable x = new LocalVariable();
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        return x;
    }

    /**
     * Like newModifiedLocalVariable, but also copies the indexOrCount setting.
     */
    private LocalVariable newIndexedLocalVariable(
        MutableBoolean modified, String name, Location location, Compiler compiler, Type type, Value value, boolean indexOrCount) // from_class:LocalVariable
    {
        LocalVariable x = new LocalVariable();
        x.setModified(modified);
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setValue(value);
        x.setIndexOrCount(indexOrCount);
        return x;
    }
}
