/*
 * Adds C# dictionary support to the class writer of a map class. compile stops without changes
 * when the compiler is bootstrapping or when any class in the super chain carries the map
 * attribute. Otherwise, for C# output only, forCS reads the key and value types from the class's
 * get and set functions. It then emits one verbatim C# block of indexer, properties and
 * ICollection/IDictionary members, and adds the generic IDictionary interface to the writer. The
 * generated members call C# methods of the map class itself, such as GetRequired, Add, GetEntries,
 * GetValue and ContainsKey.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

/*
   Adds the C# IDictionary<K,V> interface and its members to map classes,
   unless a super class is already marked as a map.
*/
public class MapClass
{
  /**
   * Changes cw only through forCS, so any early return leaves the writer untouched.
   */
  static public void compile(ClassDef cls, ClassWriter cw)
  {
    Compiler compiler = cls.getCompiler();
    if (compiler.getBootstrap())
    {
      return;
    }

    // fromMapBase records whether a class named MapBase appears in the super chain. The scan ends
    // as soon as a map-marked class is found, so a chain with such a class returns regardless of
    // MapBase.
    boolean fromMapBase = false;
    ClassDefList sc_list = cls.superChain();
    for (int sc_index = 0, sc_count = sc_list.length(); sc_index < sc_count; sc_index++)
    {
      ClassDef sc = sc_list.get(sc_index);
      if (sc.getAttributes().isMap())
      {
        return;
      }

      if (StringOperator.equal(sc.getName(), "MapBase"))
      {
        fromMapBase = true;
      }
    }

    // Any language other than 2 gets no dictionary members.
    switch (compiler.getLanguage())
    {
      case 2: // C#
        forCS(cls, cw, fromMapBase);
        break;
      default:
        break;
    }
  }

  static public void forCS(ClassDef cls, ClassWriter cw, boolean fromMapBase)
  {
    Ignore.valueOf_boolean(fromMapBase);

    Compiler compiler = cls.getCompiler();
    Location location = cls.getLocation();

    // The class must declare get and set. The key type is taken from get's first parameter and the
    // value type from set's second, so get(K) with set(K, V) yields IDictionary<K,V>.
    FunctionDef getFunction = NullableObject.getValue(cls.findFunction("get"));
    FunctionDef setFunction = NullableObject.getValue(cls.findFunction("set"));
    Type keyType = getFunction.getParameters().get(0).getType();
    Type valueType = setFunction.getParameters().get(1).getType();

    String csKeyType = keyType.csName();
    String csValueType = valueType.csName();

    // Fully qualified generic names keep the generated code independent of using directives in the
    // output file.
    String csKeyCollection = "System.Collections.Generic.ICollection<" + csKeyType + ">";
    String csValueCollection = "System.Collections.Generic.ICollection<" + csValueType + ">";
    String csIDictionary = "System.Collections.Generic.IDictionary<" + csKeyType + "," + csValueType + ">";
    String csKeyValuePair = "System.Collections.Generic.KeyValuePair<" + csKeyType + "," + csValueType + ">";
    String csKeyValuePairArray = csKeyValuePair + "[]";
    String csKeyValuePairCollection = "System.Collections.Generic.ICollection<" + csKeyValuePair + ">";
    String csKeyValuePairEnumerator = "System.Collections.Generic.IEnumerator<" + csKeyValuePair + ">";
    String csKeyValuePairList = "System.Collections.Generic.List<" + csKeyValuePair + ">";
    String csIEnumerableNonGeneric = "System.Collections.IEnumerable";
    String csIEnumeratorNonGeneric = "System.Collections.IEnumerator";

    // Entries builds a fresh List of pairs on each access, so CopyTo and both enumerators work on
    // that copy rather than on the map. Contains and Remove(entry) use only the key and ignore the
    // pair's value. TryGetValue returns true for a non-null value. Otherwise it writes default of
    // the value type with a trailing '?' removed, so 'string?' yields default(string) with
    // nullable checks disabled. It then returns ContainsKey(key), so a present key with a null
    // value is told apart from a missing one.
    String miscCS = "public " + csValueType + " this[" + csKeyType + " key]\n" +
                    "{\n" +
                    "    get\n" +
                    "    {\n" +
                    "        return this.GetRequired(key);\n" +
                    "    }\n" +
                    "    set\n" +
                    "    {\n" + 
                    "        this.Add(key, value);\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "public " + csKeyValuePairCollection + " Entries\n" +
                    "{\n" +
                    "    get\n" +
                    "    {\n" +
                    "        var count = this.Count;\n" +
                    "        var entries = this.GetEntries();\n" +
                    "        var list = new " + csKeyValuePairList + "(count);\n" +
                    "        for (var index = 0; index < count; index++)\n" +
                    "        {\n" +
                    "            var entry = entries.Get(index);\n" +
                    "            list.Add(new " + csKeyValuePair + "(entry.Key, entry.Value));\n" +
                    "        }\n" +
                    "        return list;\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "public " + csKeyCollection + " Keys\n" +
                    "{\n" +
                    "    get\n" +
                    "    {\n" +
                    "        return this.GetKeys();\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "public " + csValueCollection + " Values\n" +
                    "{\n" +
                    "    get\n" +
                    "    {\n" +
                    "        return (" + csValueCollection + ")this.GetValues();\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "public void Add(" + csKeyValuePair + " entry)\n" +
                    "{\n" +
                    "    this.Add(entry.Key, entry.Value);\n" +
                    "}\n" +
                    "\n" +
                    "public bool Contains(" + csKeyValuePair + " entry)\n" +
                    "{\n" +
                    "    return this.ContainsKey(entry.Key);\n" +
                    "}\n" +
                    "\n" +
                    "public void CopyTo(" + csKeyValuePairArray + " array, int index)\n" +
                    "{\n" +
                    "    this.Entries.CopyTo(array, index);\n" +
                    "}\n" +
                    "\n" +
                    "public " + csKeyValuePairEnumerator + " GetEnumerator()\n" +
                    "{\n" +
                    "    return this.Entries.GetEnumerator();\n" +
                    "}\n" +
                    "\n" +
                    csIEnumeratorNonGeneric + " " + csIEnumerableNonGeneric + ".GetEnumerator()\n" +
                    "{\n" +
                    "    return this.Entries.GetEnumerator();\n" +
                    "}\n" +
                    "\n" +
                    "public bool Remove(" + csKeyValuePair + " entry)\n" +
                    "{\n" +
                    "    return this.Remove(entry.Key);\n" +
                    "}\n" +
                    "\n" +
                    "public bool TryGetValue(" + csKeyType + " key, out " + csValueType + " value)\n" +
                    "{\n" +
                    "    var found = this.GetValue(key);\n" +
                    "    if (found != null)\n" +
                    "    {\n" +
                    "        value = (" + csValueType + ")found;\n" +
                    "        return true;\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        #nullable disable\n" + 
                    "        value = default(" + StringFunction.removeSuffix(csValueType, "?") + ");\n" +
                    "        #nullable enable\n" +
                    "        return this.ContainsKey(key);\n" +
                    "    }\n" +
                    "}\n";

    // The interface name goes on the writer's interface list while its members arrive separately
    // as verbatim code. C# needs both for the class to satisfy IDictionary.
    cw.getInterfaces().add(csIDictionary);

    // The block is tagged 'cs' and carries the class's location, which ties it to this class's
    // source position.
    VerbatimCode miscVerbatim = newVerbatim(location, "cs", miscCS, compiler);
    cw.getVerbatimCode().add(miscVerbatim);
  }

  /**
   * Builds a VerbatimCode from its four properties; forCS uses it for the single C# block.
   */
  private static VerbatimCode newVerbatim(Location location, String language, String text, Compiler compiler)
  {
    VerbatimCode x = new VerbatimCode();
    x.setLocation(location);
    x.setLanguage(language);
    x.setText(text);
    x.setCompiler(compiler);
    return x;
  }
}
