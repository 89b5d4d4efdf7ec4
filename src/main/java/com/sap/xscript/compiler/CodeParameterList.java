package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

/**
 * Formal or actual parameter list.
 */
@SuppressWarnings("all")
public class CodeParameterList extends com.sap.xscript.data.ListBase implements Iterable<CodeParameter> {

    /**
     * Create an empty list.
     */
    public CodeParameterList() {
        // 4 is only the starting capacity. The list grows as items are added.
        this(4);
    }

    /**
     * Create an empty list with specific capacity.
     */
    public CodeParameterList(int capacity) {
        super(capacity);
    }

    /**
     * Appends the passed item to the list.
     */
    public final void add(CodeParameter item) {
        getUntypedList().add(item);
    }

    /**
     * Appends all items, starting with the first one, from the passed list.
     */
    public final void addAll(CodeParameterList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Appends the passed item to the list and returns the list (provides a convenient way to add items to the list, and
     * is effectively the same as calling {@link #add}.
     */
    public final CodeParameterList addThis(CodeParameter item) {
        add(item);
        return this;
    }

    /**
     * Adds a Value that may or may not already be in a CodeParameter to this list
     */
    public CodeParameterList addValue(Value value) {
        // An existing CodeParameter is added as is and keeps its own name.
        Value item = value;
        // A plain Value is wrapped in a new parameter named "p" plus the current length. For
        // example, adding to a list of 2 items gives "p2". Names stay distinct only while the list
        // grows by appending.
        if (!(item instanceof CodeParameter)) item = newCodeParameter(CharBuffer.join2("p",IntFunction.toString(length())), item.getLocation(), item.getCompiler(), item.getType(), item);
        add(Any_as_compiler_CodeParameter.cast(item));
        return this;
    }

    /**
     * Adds multiple Values that may or may not already be in CodeParameters to this list
     */
    public CodeParameterList addValues(ValueList values) {
        {
            int rangeLower = 0;
            int rangeUpper = values.length();
            int value_count = rangeUpper;
            for (int value_index = rangeLower; value_index < value_count; ++value_index) {
                Value value = values.get(value_index);
                addValue(value);
            }
        }
        return this;
    }

    /**
     * Returns a new list with a copy of all items from this list.
     */
    public final CodeParameterList copy() {
        return slice(0);
    }

    /**
     * Make a copy with the same compiler and location set as the original
     */
    public CodeParameterList copyWithContext() {
        // Unlike copy, the new list carries this list's compiler and location. Both are read
        // through the checked getters, so both must be set on this list.
        CodeParameterList list = new CodeParameterList().withCompiler(getCompiler()).withLocation(getLocation());
        list.addAll(this);
        return list;
    }

    /**
     * Generate formal target API code. Parameters of a type ending in "_ptr" are passed by const
     * reference, as the C++ documentation shows them: "Foo_ptr x" becomes "const Foo_ptr& x". A
     * rest parameter takes its items as a std::initializer_list.
     */
    public String cppFormals() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            String cppType = param.getType().cppName();
            text.append(comma);
            if (param.getRest()) {
                text.append(CharBuffer.join3("std::initializer_list<", param.getType().getRequiredItemType(param.getCompiler(), param.getLocation()).cppName(), ">"));
            } else if (StringFunction.endsWith(cppType, "_ptr")) {
                text.append(CharBuffer.join3("const ", cppType, "&"));
            } else {
                text.append(cppType);
            }
            text.add(' ');
            text.append(param.getRest() ? param.toNameWithoutPrefix() : param.toName());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate actual target API code.
     */
    public String csActuals() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            // Each parameter is marked no-parens before its code is generated. This changes the
            // parameter object itself, and the flag stays set after this call.
            param.setNoParens(true);
            text.append(comma);
            text.append(param.csCode());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate formal target API code.
     */
    public String csFormals() {
        Compiler compiler = getCompiler();
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter each: this) {
            CodeParameter param = each;
            text.append(comma);
            if (!param.getRest()) {
                String name = param.toName();
                text.append(param.getType().csName());
                text.add(' ');
                text.append(name);
                // C# default values are written only when the compiler enables optional arguments.
                // Otherwise the defaults are dropped from the signature.
                if (compiler.CS_OPTIONAL_ARGUMENTS()) {
                    Value value = param.getValue();
                    if (value != null) {
                        text.append(" = ");
                        text.append(value.csCode());
                    }
                }
                comma = ", ";
            } else {
                // The rest parameter becomes a C# "params T[]" array of its required item type. It
                // ends the list, so nothing after it is emitted.
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                text.append("params ");
                text.append(itemType.csName());
                text.append("[] ");
                text.append(param.toNameWithoutPrefix());
                break;
            }
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate name list target API code.
     */
    public String csNames() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            text.append(param.toName());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Returns a list with all items from this list for which {@code predicate} returns {@code true}.
     */
    public final CodeParameterList filter(Function1<CodeParameter, Boolean> predicate) {
        int n = length();
        // The starting capacity is capped at 4 because the filter may keep few items. It is only a
        // starting size, and the result still grows to hold every match.
        if (n > 4) n = 4;
        CodeParameterList result = new CodeParameterList(n);
        {
            int rangeLower = 0;
            int rangeUpper = length();
            int item_count = rangeUpper;
            for (int item_index = rangeLower; item_index < item_count; ++item_index) {
                CodeParameter item = get(item_index);
                if (predicate.call(item))
                    result.add(item);
            }
        }
        return result;
    }

    /**
     * Find a parameter with a specific name.
     */
    public CodeParameter findParameter(String name) {
        {
            int rangeLower = 0;
            int rangeUpper = length();
            int param_count = rangeUpper;
            for (int param_index = rangeLower; param_index < param_count; ++param_index) {
                CodeParameter param = get(param_index);
                if (StringOperator.equal(param.getName(), name)) {
                    return param;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item in the list.
     * @exception RuntimeException If the list is empty (see {@link ListCheck}).
     */
    public final CodeParameter first() {
        return Any_as_compiler_CodeParameter.cast(getUntypedList().first());
    }

    /**
     * Assign swift labels for calling the passed function.
     */
    public CodeParameterList forFunction(FunctionDef fun) {
        // Only positions present in both the arguments and the function's parameters get labels.
        // If either side is empty, the list is returned with its labels untouched.
        int n = IntMath.min(length(), fun.getParameters().length());
        if (n != 0) {
            boolean isConstructor = fun.isConstructor();
            boolean isStatic = fun.getAttributes().isStatic();
            StringList labels = fun.getAttributes().getSwiftLabels();
            // Explicit Swift labels in the function attributes always win. Labels are derived here
            // only when there are none.
            if (labels.length() == 0) {
                labels = new StringList(n);
                // A static two-parameter function whose parameters are named left and right (an
                // operator-style pair) gets both arguments unlabelled.
                if (n == 2 && isStatic && StringOperator.equal(fun.getParameters().get(0).getName(),"left") && StringOperator.equal(fun.getParameters().get(1).getName(),"right")) {
                    labels.add("_");
                    labels.add("_");
                } else 
                {
                    String lowerFun = StringFunction.toLowerCase(fun.getName());
                    {
                        int rangeLower = 0;
                        int rangeUpper = n - 1;
                        int i = rangeLower;
                        // The bounds are inclusive, so i runs from 0 to n - 1.
                        for (; i <= rangeUpper; ++i) {
                            String label = fun.getParameters().get(i).getName();
                            // Constructors keep every parameter name as its label. The unlabelled
                            // rules below apply only to other functions.
                            if (!isConstructor) {
                                boolean unnamed = false;
                                // The first parameter is unlabelled when the lower-cased function
                                // name ends with its lower-cased name. For example, "addItem" with
                                // first parameter "item" is called as addItem(x).
                                if (i == 0 && StringFunction.endsWith(lowerFun, StringFunction.toLowerCase(label))) {
                                    unnamed = true;
                                } else if (i == 0 && StringOperator.equal(label,"text") && StringFunction.startsWith(fun.getName(),"parse")) {
                                    unnamed = true;
                                } else if (i == 0 && StringOperator.equal(label,"value") || i == 0 && StringOperator.equal(label,"left") || i == 1 && StringOperator.equal(label,"right")) {
                                    unnamed = true;
                                }
                                if (unnamed) label = "_";
                            }
                            labels.add(label);
                        }
                    }
                }
            }
            // The labels are written into the parameter objects of this list in place, and this
            // same list is returned.
            return withSwiftLabels(labels);
        }
        return this;
    }

    /**
     * Creates a new list from the items of a generic list.
     */
    public static CodeParameterList from(List<CodeParameter> list) {
        return share(new GenericList(list).toAnyList());
    }

    /**
     * Returns the item with the specified index.
     * @exception ListBoundsException If the index is out of bounds (see {@link ListCheck}).
     */
    public final CodeParameter get(int index) {
        return Any_as_compiler_CodeParameter.cast(getUntypedList().get(index));
    }

    public final Compiler getCompiler() {
        // The compiler is read through CheckProperty.isDefined, not returned directly. Code
        // generators such as csFormals and jsActuals depend on it being set.
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }

    public final Location getLocation() {
        return CheckProperty.isDefined(this, "location", location_);
    }

    public boolean hasParameter(String name) {
        return findParameter(name) != null;
    }

    /**
     * Returns {@code true} if the list contains the specified item.
     */
    public final boolean includes(CodeParameter item) {
        return indexOf(item) != -1;
    }

    /**
     * Returns the lowest index of the list item that matches the item passed in.
     */
    public final int indexOf(CodeParameter item) {
        return indexOf(item, 0);
    }

    /**
     * Returns the lowest index of the list item that matches the item passed in. The search starts at the index passed in.
     */
    public final int indexOf(CodeParameter item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    /**
     * Inserts the items of the passed list into this list starting at the index passed in.
     * @exception ListBoundsException If the index is out of bounds (see {@link ListCheck}).
     */
    public final void insertAll(int index, CodeParameterList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Inserts the passed item into this list at the index passed in.
     * @exception ListBoundsException If the index is out of bounds (see {@link ListCheck}).
     */
    public final void insertAt(int index, CodeParameter item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<CodeParameter> iterator() {
        // Iteration goes through the generic view of this list, so the for-each loops in this
        // class see this list's items.
        return toGeneric().iterator();
    }

    /**
     * Generate actual target API code.
     */
    public String javaActuals() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            text.append(param.javaCode());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate formal target API code.
     */
    public String javaFormals() {
        return javaFormalsWrappedIf(false);
    }

    /**
     * Generate formal target API code.
     */
    public String javaFormalsWrappedIf(boolean condition) {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter each: this) {
            CodeParameter param = each;
            text.append(comma);
            // Every Java formal, including the varargs one, is declared final.
            text.append("final ");
            if (!param.getRest()) {
                String name = param.toName();
                // condition is passed through unchanged to the type name generator for every
                // parameter.
                text.append(param.getType().javaNameWithNullabilityAnnotationsWrappedIf(condition));
                text.add(' ');
                text.append(name);
                comma = ", ";
            } else {
                // The rest parameter becomes Java varargs "T... name" and ends the list.
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                text.append(itemType.javaNameWithNullabilityAnnotationsWrappedIf(condition));
                text.append("... ");
                text.append(param.toNameWithoutPrefix());
                break;
            }
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate type list target API code.
     */
    public String javaTypes() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            // A rest parameter is listed by its item type followed by "...", matching the varargs
            // form of javaFormals.
            if (param.getRest()) {
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                text.append(itemType.javaName());
                text.append("...");
            } else text.append(param.getType().javaName());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    public String javaTypesNotGeneric() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            if (param.getRest()) {
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                // Generic arguments are cut off at the first '<'. For example, "List<String>"
                // gives "List".
                text.append(StringFunction.beforeFirst(itemType.javaName(), "<"));
                text.append("...");
            } else text.append(StringFunction.beforeFirst(param.getType().javaName(), "<"));
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    public String jsActuals() {
        boolean minify = getCompiler().MINIFY_TS();
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            text.append(param.jsCode());
            comma = minify ? "," : ", ";
        }
        text.add(')');
        return text.toString();
    }

    public String jsFormals() {
        return jsFormalsMaybeAbstract(false);
    }

    public String jsFormalsMaybeAbstract(boolean isAbstract) {
        // With MINIFY_TS set, the spaces around ':' and '=' and after commas are dropped. For
        // example, "a: T = v, b: U" becomes "a:T=v,b:U".
        boolean minify = getCompiler().MINIFY_TS();
        String space = minify ? "" : " ";
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter each: this) {
            CodeParameter param = each;
            text.append(comma);
            if (!param.getRest()) {
                String name = param.toName();
                text.append(name);
                Value value = param.getValue();
                // In an abstract signature, a parameter with a default value is marked optional
                // with '?' and gets no initializer. Otherwise the default is written as "= value".
                // TypeScript does not allow initializers in abstract signatures.
                if (value != null && isAbstract) text.add('?');
                text.add(':');
                text.append(space);
                text.append(param.getType().jsName());
                if (value != null && !isAbstract) {
                    text.append(space);
                    text.add('=');
                    text.append(space);
                    text.append(value.jsCode());
                }
                comma = minify ? "," : ", ";
            } else {
                // The rest parameter is typed as Array of its item type, and the loop ends.
                // Parameters after a rest parameter are never emitted.
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                text.append("...");
                text.append(param.toNameWithoutPrefix());
                text.add(':');
                text.append(space);
                text.append(CharBuffer.join3("Array<",itemType.jsName(),">"));
                break;
            }
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Returns the last item in the list.
     * @exception RuntimeException If the list is empty (see {@link ListCheck}).
     */
    public final CodeParameter last() {
        return Any_as_compiler_CodeParameter.cast(getUntypedList().last());
    }

    /**
     * Returns the highest index of the list item that matches the item passed in.
     */
    public final int lastIndexOf(CodeParameter item) {
        // Integer.MAX_VALUE as the start makes the search begin at the last item.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /**
     * Returns the highest index of the list item that matches the item passed in and whose index is equal to or lower than the index passed in.
     */
    public final int lastIndexOf(CodeParameter item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Generate actual target API code with colon.
     */
    public String ocActualsWithColon() {
        CharBuffer text = new CharBuffer();
        // Each actual is prefixed with ':'. The first rest argument opens an Objective-C array
        // literal "@[", and every later argument joins it with ','. Example: a, b, then rest x, y
        // gives ":a:b:@[x,y]". An empty list gives "".
        boolean inRest = false;
        // Process all items.
        for (CodeParameter param: this) {
            if (inRest) {
                text.add(',');
                text.append(param.ocCode());
            } else {
                text.add(':');
                if (param.getRest()) {
                    text.append("@[");
                    inRest = true;
                }
                text.append(param.ocCode());
            }
        }
        // The array literal is closed only if a rest argument opened it.
        if (inRest) text.add(']');
        return text.toString();
    }

    /**
     * Generate actual target API code with comma.
     */
    public String ocActualsWithComma() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            text.append(comma);
            text.append(param.ocCode());
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate formal target API code.
     */
    public String ocFormalsWithColon() {
        CharBuffer text = new CharBuffer();
        // Process all items.
        for (CodeParameter each: this) {
            CodeParameter param = each;
            if (!param.getRest()) {
                String name = param.toName();
                // Each formal is written as " :(type)name" with no enclosing parentheses. The
                // leading space and colon separate it from the selector part before it.
                text.append(" :(");
                text.append(param.getType().ocArgumentType());
                text.add(')');
                text.append(name);
            } else {
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                // The rest parameter becomes a single nonnull NSArray of the item type. Parameters
                // after it are not emitted.
                text.append(" :(nonnull NSArray<");
                text.append(itemType.ocName());
                text.append(">*)");
                text.append(param.toNameWithoutPrefix());
                break;
            }
        }
        return text.toString();
    }

    public String ocFormalsWithComma() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            text.append(param.getType().ocVariableType());
            text.add(' ');
            text.append(param.toName());
            comma = ", ";
        }
        // An empty list becomes "(void)", the C form for a function with no parameters, rather
        // than "()".
        if (length() == 0) text.append("void");
        text.add(')');
        return text.toString();
    }

    /**
     * Initializes a new list with the specified items.
     */
    public static CodeParameterList of(CodeParameter... items) {
        // The capacity is exactly the number of passed items.
        CodeParameterList rest_items = new CodeParameterList(items.length);
        for (CodeParameter items_item: items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    /**
     * Returns true if a rest parameter has string items.
     */
    public boolean restAreStrings() {
        for (CodeParameter param: this) {
            if (param.getRest() && param.getType().getRequiredItemType(param.getCompiler(), param.getLocation()).getCode() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the item with the specified index.
     * @exception ListBoundsException If the index is out of bounds (see {@link ListCheck}).
     */
    public final void set(int index, CodeParameter item) {
        getUntypedList().set(index, item);
    }

    public final void setCompiler(Compiler value) {
        compiler_ = value;
    }

    public final void setLocation(Location value) {
        location_ = value;
    }

    /**
     * Creates a new read-only list and initializes it with shared data from the passed generic list instance.
     */
    public static CodeParameterList share(com.sap.xscript.data.ListBase list) {
        com.sap.xscript.core.UntypedList items = list.getUntypedList();
        int n = items.length();
        // Only items that are CodeParameter instances are added. replace records that at least one
        // item was skipped, and it is passed on to shareWith.
        CodeParameterList result = new CodeParameterList(n);
        boolean replace = false;
        {
            int rangeLower = 0;
            int rangeUpper = n - 1;
            int i = rangeLower;
            for (; i <= rangeUpper; ++i) {
                Object item = items.get(i);
                if (item instanceof CodeParameter) {
                    CodeParameter codeItem = (CodeParameter)item;
                    result.add(codeItem);
                } else {
                    replace = true;
                }
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    /**
     * Returns the only item in the list.
     * @exception RuntimeException If the list does not contain exactly one item.
     */
    public final CodeParameter single() {
        return Any_as_compiler_CodeParameter.cast(getUntypedList().single());
    }

    /**
     * Returns a slice from the list.
     */
    public final CodeParameterList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Returns a slice from the list.
     */
    public final CodeParameterList slice(int start, int end) {
        com.sap.xscript.core.UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // The capacity is the exact size of the range after startRange and endRange resolve the
        // bounds. slice(0) therefore covers the whole list, even with the Integer.MAX_VALUE end
        // used by copy.
        CodeParameterList result = new CodeParameterList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /**
     * Generate actual target API code.
     */
    public String swiftActuals() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            String value = param.swiftCode();
            String label = param.getSwiftLabel();
            // Rest arguments and arguments whose label is null are written without "label: ".
            if (label != null && !param.getRest()) {
                text.append(label);
                text.append(": ");
            }
            text.append(value);
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate formal target API code.
     */
    public String swiftFormals() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter each: this) {
            CodeParameter param = each;
            if (!param.getRest()) {
                String name = param.toName();
                // A parameter with no Swift label gets "_", so the formal has no argument label.
                // This mirrors withSwiftLabels, which turns "_" into null.
                String label = StringDefault.ifNull(param.getSwiftLabel(), "_");
                boolean swiftResult = false;
                // A parameter named completionHandler_Result is emitted as "completionHandler" for
                // both label and name, so the label check below finds them equal and writes no
                // separate label.
                if (StringOperator.equal(name,"completionHandler_Result")) {
                    label = name = "completionHandler";
                    swiftResult = true;
                }
                text.append(comma);
                String unquotedName = name;
                // Backticks are removed only for the comparison, so a label "default" matches the
                // name "`default`" and is not written twice. The name itself is still emitted with
                // its backticks.
                if (StringFunction.startsWith(name, "`")) unquotedName = StringFunction.replaceAll(name, "`", "");
                // A label is written only when it differs from the name, giving "label name: Type"
                // or just "name: Type".
                if (StringOperator.notEqual(label, unquotedName)) {
                    text.append(label);
                    text.append(" ");
                }
                text.append(name);
                text.append(": ");
                String swiftType = param.getType().swiftName();
                // For the completionHandler_Result parameter, the Swift type becomes a Result
                // callback by replacing the first '(' with '<' and the first ')' with ", Error>)",
                // then prefixing "(Result". Example: "(String) -> Void" becomes "<String, Error>)
                // -> Void" and then "(Result<String, Error>) -> Void".
                if (swiftResult) swiftType = CharBuffer.join2("(Result",StringFunction.replaceFirst(StringFunction.replaceFirst(swiftType,"(","<"),")",", Error>)"));
                        // Only the parameter's declared type is tested here, not the rewritten
                        // swiftType text. A function-typed parameter is therefore marked
                        // @escaping, including the completion handler.
                        if (param.getType().isFunction()){
                            text.append("@escaping ");
                        }
                text.append(swiftType);
                
                Value value = param.getValue();
                if (value != null) {
                    text.append(" = ");
                    text.append(value.swiftCode());
                }
                // comma is set only after a non-rest parameter has been written, because the rest
                // branch ends the loop.
                comma = ", ";
            } else {
                // The rest parameter is emitted as an unlabelled Swift variadic "_ name: T...".
                // Any parameters after it never reach the formals.
                Type itemType = param.getType().getRequiredItemType(param.getCompiler(), param.getLocation());
                text.append(comma);
                text.append("_ ");
                text.append(param.toNameWithoutPrefix());
                text.append(": ");
                text.append(itemType.swiftName());
                text.append("...");
                break;
            }
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate labelled name list target API code.
     */
    public String swiftLabelsAndNames() {
        Compiler compiler = getCompiler();
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            // The name is mapped through the compiler's target parameter naming, not taken from
            // param.toName() as in csNames.
            String name = compiler.targetParam(param.getName());
            String label = param.getSwiftLabel();
            if (label != null && !param.getRest()) {
                text.append(label);
                text.append(": ");
            }
            text.append(name);
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate name list target API code.
     */
    public String swiftNames() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            param.setNoParens(true);
            text.append(comma);
            String name = param.swiftCode();
            text.append(name);
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    public String targetClass(String name) {
        return getCompiler().targetClass(name);
    }

    public String targetField(String name) {
        return getCompiler().targetField(name);
    }

    public String targetGetter(PropertyDef p) {
        return getCompiler().targetGetter(p);
    }

    public String targetLabel(String name) {
        return getCompiler().targetLabel(name);
    }

    public String targetMember(MemberDef m) {
        return getCompiler().targetMember(m);
    }

    public String targetMethod(FunctionDef f) {
        return getCompiler().targetMethod(f);
    }

    public String targetName(String name) {
        return getCompiler().targetName(name);
    }

    public String targetParam(String name) {
        return getCompiler().targetParam(name);
    }

    public String targetSetter(PropertyDef p) {
        return getCompiler().targetSetter(p);
    }

    public String targetVar(String name) {
        return getCompiler().targetVar(name);
    }

    /**
     * Returns a read-only generic list that refers to the original list. Operations in the generic list will affect the original list.
     */
    public List<CodeParameter> toGeneric() {
        return new GenericList(this);
    }

    /**
     * Generate type list with parameter names for debugging.
     */
    public String toString() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            text.append(comma);
            if (param.getRest()) {
                text.append("...");
            }
            text.append(param.getName());
            text.append(" : ");
            if (StringOperator.equal(param.getTypeName(), "any")) {
                text.append("any");
            } else {
                // Type names are widened for reading: "(int,string)=>void" becomes "(int, string)
                // => void". "=>" is handled first, so the comma step never touches it.
                text.append(StringFunction.replaceAll(StringFunction.replaceAll(param.getType().getName(), "=>", " => "), ",", ", "));
            }
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate type list without parameter names for debugging.
     */
    public String toStringTypesOnly() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            text.append(comma);
            if (StringOperator.equal(param.getTypeName(), "any")) {
                text.append("any");
            } else {
                text.append(StringFunction.replaceAll(StringFunction.replaceAll(param.getType().getName(), "=>", " => "), ",", ", "));
            }
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    /**
     * Generate type list with parameter names (and values) for debugging.
     */
    public String toStringWithValues() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            text.append(comma);
            if (param.getRest()) {
                text.append("...");
            }
            text.append(param.getName());
            text.append(" : ");
            if (StringOperator.equal(param.getTypeName(), "any")) {
                text.append("any");
            } else {
                text.append(StringFunction.replaceAll(StringFunction.replaceAll(param.getType().getName(), "=>", " => "), ",", ", "));
            }
            TokenList valueTokens = param.getValueTokens();
            if (valueTokens != null) {
                text.append(" = ");
                Token prev = null;
                // Process all items.
                for (Token token: valueTokens) {
                    boolean spaces = false;
                    int tokenType = token.getType();
                    if (tokenType == 9) {
                        // '+' and '-' count as binary and get spaces on both sides. They do not
                        // when they are the first token or follow ',', '{', '(' or "return", where
                        // they are unary signs.
                        if (token.isSymbol("+") || token.isSymbol("-")) {
                            spaces = true;
                            if (prev != null) {
                                if (prev.isSymbol(",") || prev.isSymbol("{") || prev.isSymbol("(") || prev.isKeyword("return")) spaces = false;
                            } else spaces = false;
                        } else {
                            // Other operators are spaced only when OperatorInfo knows them and
                            // they are not unary. Unknown text gets no spaces.
                            OperatorInfo op = OperatorInfo.get(token.getText());
                            if (op != null) spaces = !op.isUnary();
                        }
                    } else if (tokenType == 4) {
                        OperatorInfo op = OperatorInfo.get(token.getText());
                        if (op != null) spaces = !op.isUnary();
                    }
                    if (spaces) text.add(' ');
                    text.append(token.getText());
                    if (spaces) text.add(' ');
                    else 
                    if (token.isSymbol(",") || token.hasName("new")) {
                        text.add(' ');
                    }
                    prev = token;
                }
            }
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    public String toStringWithValuesForDocs() {
        CharBuffer text = new CharBuffer();
        String comma = "";
        text.add('(');
        // Process all items.
        for (CodeParameter param: this) {
            text.append(comma);
            if (param.getRest()) {
                text.append("...");
            }
            text.append(param.getName());
            text.append(" : ");
            if (StringOperator.equal(param.getTypeName(), "any")) {
                text.append("any");
            } else {
                // Unlike toString, only arrows are widened here. The default value is shown as the
                // word "default" instead of its tokens.
                text.append(StringFunction.replaceAll(param.getType().getName(), "=>", " => "));
            }
            TokenList valueTokens = param.getValueTokens();
            if (valueTokens != null) {
                text.append(" = default");
            }
            comma = ", ";
        }
        text.add(')');
        return text.toString();
    }

    public CodeParameterList withCompiler(Compiler compiler) {
        setCompiler(compiler);
        return this;
    }

    public CodeParameterList withContext(Compiler compiler, Location location) {
        return withCompiler(compiler).withLocation(location);
    }

    public CodeParameterList withLocation(Location location) {
        setLocation(location);
        return this;
    }

    /**
     * Update the swift labels based on the labels passed - typically from myFun.attributes.swiftLabels
     */
    public CodeParameterList withSwiftLabels(StringList labels) {
        int i = 0;
        int n = labels.length();
        for (CodeParameter param: this) {
            // Labels are matched to parameters by position. Parameters past the end of labels keep
            // whatever label they already had, and extra labels are ignored.
            if (i >= n) break;
            String label = labels.get(i);
            // "_" marks an unlabelled argument and is stored as null. swiftActuals and
            // swiftLabelsAndNames write no label for null, and swiftFormals turns null back into
            // "_".
            if (StringOperator.equal(label, "_")) {
                param.setSwiftLabel(null);
            } else {
                param.setSwiftLabel(label);
            }
            ++i;
        }
        return this;
    }

    public final static CodeParameterList empty = new CodeParameterList(Integer.MIN_VALUE);

    private Compiler compiler_;

    private Location location_;

    /**
     * Create a parameter wrapping the passed value.
     */
    private static CodeParameter newCodeParameter(String name, com.sap.xscript.compiler.Location location, com.sap.xscript.compiler.Compiler compiler, com.sap.xscript.compiler.Type type, com.sap.xscript.compiler.Value value) {
        CodeParameter param = new CodeParameter();
        param.setName(name);
        param.setLocation(location);
        param.setCompiler(compiler);
        param.setType(type);
        param.setValue(value);

        return param;
    }
}
