/*
 * Converts entities and single values to URL text and parses such text back into entities and
 * values. For output, an entity becomes its percent-encoded qualified entity set name followed by
 * a parenthesised key list, and each key is written by formatDataValue. For input, parseCanonical
 * makes the URL relative to the context, splits the key segment with quote-aware scanners, parses
 * each part with parseDataValue and builds an EntityValue from the results. The context's version
 * code picks the literal forms: codes up to 300 use the legacy typed prefixes and suffixes, and
 * higher codes use the plainer forms. Inside single-quoted text a doubled quote stands for one
 * quote, so every scanner skips it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class UrlConventions {

  public static String entityReference(EntityValue entity, DataContext url_context) {
    DebugConsole.warn("OBSOLETE: UrlConventions.entityReference was called. Please use UrlConventions.formatCanonical!");
    return formatCanonical(entity, url_context);
  }
  
  /**
   * Returns the index of the first find_char that lies outside single-quoted text, or -1 if there
   * is none. For ')' in the text 'a)b') the quoted ')' at index 2 is skipped and the result is 5.
   * A doubled quote is treated as an escaped quote only while inside quotes.
   */
  private static int firstUnquotedPos( char find_char,  String str) {
    int result = -1;
    boolean in_quote = false;
    int str_len = str.length();
    for (int pos = 0; pos < str_len; pos++) {
      char c = str.charAt(pos);
      if (c == '\'') {
        if (in_quote && pos+1 < str_len) {
          char peek1 = str.charAt(pos+1);
          if (peek1 == '\'') {
            pos++;
            continue;
          }
        }
        in_quote = !in_quote;
      }
      else {
        if (c == find_char && !in_quote) {
          result = pos;
          break;
        }
      }
    } // end for
    return result;
  }


  /**
   * Always builds the full URL from the service root, the encoded set name and the key, even when
   * the entity carries a stored canonical string.
   */
  public static String formatAbsolute(EntityValue entity, DataContext url_context) {
    String rel_id = StringFunction.percentEncode(entity.getRequiredEntitySet().getQualifiedName())+formatEntityKey(entity, url_context);
    return url_context.getServiceRoot()+rel_id;
  }
  
  
  /**
   * A stored canonical string wins and is returned unchanged. Otherwise a relative form such as
   * People(5) is built from the encoded set name and the key list.
   */
  public static String formatCanonical(EntityValue entity, DataContext url_context) {
    String canon = entity.getMy_canon();
    if (canon != null) {
      return canon;
    }
    else {
      return StringFunction.percentEncode(entity.getRequiredEntitySet().getQualifiedName())+formatEntityKey(entity, url_context);
    }
  }

  
  /**
   * Writes one value as a URL literal; a Java null gives the text null, and a PropertyInfo gives
   * its own urlString instead of a literal. Every other value is dispatched on its type code, and
   * each case reads the value through the matching value class.
   */
  public static String formatDataValue(DataValue value, DataContext url_context) {
    int ver = url_context.getVersionCode();
    boolean is_v3 = (ver <= 300);
    String result;
    if (value==null) {
      result = "null";
    }
    else if (value instanceof PropertyInfo) {
      PropertyInfo propertyInfo = (PropertyInfo)value;
      result = propertyInfo.urlString();
    }
    else {
      DataType data_type = value.getDataType();
      int type_code = data_type.getCode();
      result = "";
      switch (type_code) {
        case 1:
        {
          String v = StringValue.getString(value);
          // The text is percent-encoded first and then wrapped in quotes with inner quotes
          // doubled. textBetweenQuotes undoes this in reverse order, removing the quotes, decoding
          // and then collapsing doubled quotes.
          result = singleQuotedText(StringFunction.percentEncode(v)); 
          break; 
        }
        case 2:
        {
          byte[] v = BinaryValue.getBinary(value);
          // Legacy binary is written as X'hex'; newer versions use binary'base64'. parseDataValue
          // reads each form back by the same version test.
          if (is_v3) {
            result = CharBuffer.append3("X'", Base16Binary.format(v), "'");  // Hex string for legacy
          }
          else {
            result = CharBuffer.append3("binary'", Base64Binary.formatPadSafe(v, false, true), "'");
          }
          break;
        }
        case 3:
        {
          boolean v = BooleanValue.getBoolean(value);
          result = BooleanFunction.toString(v);
          break;
        }
        case 4:
        {
          char v = CharValue.getChar(value);
          result = singleQuotedText(StringFunction.percentEncode(CharFunction.toString(v))); 
          break;
        }
        case 5:
        {
          byte v = ByteValue.getByte(value);
          result = ByteFunction.toString(v);
          break;
        }
        case 6:
        {
          short v = ShortValue.getShort(value);
          result = ShortFunction.toString(v);
          break;
        }
        case 7:
        {
          int v = IntValue.getInt(value);
          result = IntFunction.toString(v);
          break;
        }
        case 8:
        {
          // With a legacy version code the long 42 becomes 42L; otherwise it is plain 42.
          long v = LongValue.getLong(value);
          // In v3 an "L" is appended for longs.
          result = CharBuffer.append2(LongFunction.toString(v), is_v3 ? "L" : "");
          break;
        }
        case 9:
        {
          BigInteger v = IntegerValue.getInteger(value);
          // Append M also for integer
          result = CharBuffer.append2(IntegerFunction.toString(v), is_v3 ? "M" : "");
          break;
        }
        case 10:
        {
          BigDecimal v = DecimalValue.getDecimal(value);
          result = CharBuffer.append2(DecimalFunction.toString(v), is_v3 ? "M" : "");
          break;
        }
        case 11:
        {
          float v = FloatValue.getFloat(value);
          // Only the number text is percent-encoded, so the F or D suffix added afterwards stays
          // literal.
          result = CharBuffer.append2(StringFunction.percentEncode(FloatFunction.toString(v)), is_v3 ? "F" : "");
          break;
        }
        case 12:
        {
          double v = DoubleValue.getDouble(value);
          result = CharBuffer.append2(StringFunction.percentEncode(DoubleFunction.toString(v)), is_v3 ? "D" : "");
          break;
        }
        case 13:
        {
          // Unsigned bytes and shorts are read as int and written without a suffix in every
          // version.
          int v = UnsignedByte.getInt(value);
          result = IntFunction.toString(v);
          break;
        }
        case 14:
        {
          int v = UnsignedShort.getInt(value);
          result = IntFunction.toString(v);
          break;
        }
        case 17:
        {
          // The enum literal is the type name followed by the quoted value text, which is inserted
          // as it stands.
          result = CharBuffer.append4(data_type.getName(), "'", value.toString(), "'");
          break;
        }
        case 18:
        {
          // Legacy output wraps the 36-character GUID text as guid'...'; newer versions write the
          // bare text.
          GUID v = Any_as_xscript_data_GuidValue.cast(value).getValue();
          if (is_v3) {
            result = CharBuffer.append2("guid", singleQuotedText(v.toString36()));
          }
          else {
            result = v.toString36();  // Format as string without "guid" for v4 URL
          }
          break;
        }
        case 22:
        {
          // The date, time-of-day, date-time and offset date-time cases all follow one pattern: a
          // quoted literal with a type prefix in legacy mode, and the bare toString text
          // otherwise.
          LocalDate v = Any_as_xscript_data_LocalDate.cast(value);
          if (is_v3) {
            result = CharBuffer.append3("date'", v.toString(), "'");
          }
          else {
            result = v.toString();
          }
          break;
        }
        case 23:
        {
          LocalTime v = Any_as_xscript_data_LocalTime.cast(value);
          if (is_v3) {
            result = CharBuffer.append3("timeofday'", v.toString(), "'");
          }
          else {
            result = v.toString();
          }
          break;
        }
        case 24:
        {
          LocalDateTime v = Any_as_xscript_data_LocalDateTime.cast(value);
          if (is_v3) {
            result = CharBuffer.append3("datetime'", v.toString(), "'");
          }
          else {
            result = v.toString();
          }
          break;
        }
        case 25:
        {
          GlobalDateTime v = Any_as_xscript_data_GlobalDateTime.cast(value);
          if (is_v3) {
            result = CharBuffer.append3("datetimeoffset'", v.toString(), "'"); 
          }
          else {
            result = v.toString();
          }
          break;
        }
        case 26:
        {
          DayTimeDuration v = Any_as_xscript_data_DayTimeDuration.cast(value);
          // Durations stay quoted in both modes; only the prefix changes, time' in legacy and
          // duration' otherwise.
          String prefix = is_v3 ? "time'" : "duration'";
          result = CharBuffer.append3(prefix, v.toString(), "'"); 
          break;
        }       
        default:
          // Any type code without a case, for example 27, is reported with both its type and value
          // in the message.
          throw DataQueryException.withMessage(CharBuffer.append3(CharBuffer.append2("Cannot format: type = ", ObjectFunction.toString(data_type)), ", value = ", ObjectFunction.toString(value)));
      } // end switch
    }
    return result;
  }
 
  
  public static String formatEntityKey(EntityValue entity, DataContext url_context) {
    return formatKeyValues(entity.getEntityType(), entity.getKeyValues(), url_context);
  }

  
  /**
   * Produces the parenthesised key segment. One key gives an unnamed value such as (5); several
   * keys give named pairs such as (Id=1,Name='x'). Values are taken from key_values by position in
   * the order of the type's key properties, so the list must hold at least that many entries.
   */
  public static String formatKeyValues(EntityType entity_type, DataValueList key_values, 
                                       DataContext url_context) {
    CharBuffer cb = new CharBuffer();
    cb.add('('); 
    int nk = entity_type.getKeyProperties().length();
    int pos = 0; 

    PropertyInfoList pi_list = entity_type.getKeyProperties();
    int pi_count = pi_list.length(); 
    for (int pi_index = 0; pi_index < pi_count; pi_index++) {
      PropertyInfo pi = pi_list.get(pi_index);
      if (pos > 0) {
        cb.append(",");
      }
      DataValue dv = key_values.get(pos);
      pos++;
      if (nk != 1) {
        cb.append(pi.getName()); 
        cb.add('='); 
      }
      cb.append(formatDataValue(dv, url_context)); 
    }
    cb.add(')');
    return cb.toString();
  }
  
  
  /**
   * Splits str at each find_char outside single quotes and trims each part, so 1, 'a,b' gives the
   * two parts 1 and 'a,b'. An empty string yields one empty part.
   */
  private static StringList getUnquotedParts( char find_char,  String str ) {
    StringList result = new StringList();
    boolean in_quote = false;
    int start = 0;
    int str_len = str.length();
    for (int pos = 0; pos <= str_len; pos++) {
      char c;
      // Reaching the end counts as one more separator, so the final segment is added without a
      // separate step after the loop; if a quote is still open at that point, no final segment is
      // added.
      if (pos == str_len) {
        c = find_char;
      }
      else {
        c = str.charAt(pos);
      }
      if (c == '\'') {
        if (in_quote && pos+1 < str_len) {
          char peek1 = str.charAt(pos+1);
          if (peek1 == '\'') {
            pos++;
            continue;
          }
        }
        in_quote = !in_quote;
      }
      else {
        if (c == find_char && !in_quote) {
          String sub = StringFunction.substring(str, start, pos);
          String trimmed = StringFunction.trim(sub);
          result.add(trimmed);
          start = pos + 1;
        }
      }
    } // end for
    return result;
  }
  
  
  /**
   * Works like firstUnquotedPos but keeps scanning and overwrites the result, so it returns the
   * last unquoted match or -1.
   */
  private static int lastUnquotedPos( char find_char,  String str ) {
    int result = -1;
    boolean in_quote = false;
    int str_len = str.length();
    for (int pos = 0; pos < str_len; pos++) {
      char c = str.charAt(pos); 
      if (c == '\'') {
        if (in_quote && pos+1 < str_len) {
          char peek1 = str.charAt(pos+1);
          if (peek1 == '\'') {
            pos++;
            continue;
          }
        }
        in_quote = !in_quote;
      }
      else if (c == find_char  &&  !in_quote) {
        result = pos; 
      }
    } // end for
    return result;
  }
  
  
  /**
   * Returns null when the URL is not under the context's root, has no '(', names an unknown set,
   * lacks a closing parenthesis, carries a suffix that does not resolve, has the wrong number of
   * keys, or names a property that is unknown or not a key. For People(1) the set People is looked
   * up and 1 is parsed with its single key property's type.
   */
  public static EntityValue parseCanonical(String url, DataContext url_context) {
    EntityValue result = null;
    String relative = url_context.makeRelative(url);
    if (relative != null) {
      EntityType entity_type = EntityType.undefined;
      
      // A plain search is enough here because the set name comes before any quoted key text.
      int open_pos = StringFunction.indexOf(relative, "(");
      if (open_pos != -1) {
        String enc_name = StringFunction.slice(relative, 0, open_pos); 
        String entity_set_name = StringFunction.percentDecode(enc_name);
        EntitySet entity_set = url_context.getOptionalEntitySet(entity_set_name);
        if (entity_set != null) {
          // The quote-aware search keeps a ')' inside a quoted key value from ending the key
          // segment.
          int close_pos = firstUnquotedPos(')', relative);
          if (close_pos == -1) return null;                       // TODO: process error "unbalanced parentheses"
          // Text after ')' is accepted only as /Qualified.Type. The type is resolved from the
          // set's entity type with findActualEntity and must contain a dot. Any other suffix
          // leaves the type undefined and the method returns null.
          if (close_pos+1 < relative.length()) {                  // Suffix present?
            // Only a type suffix after "/" is accepted
            if (StringFunction.startsWith(relative, "/",close_pos+1)) {
              // Scan the type name following the "/"
              int n = relative.length();
              int pos = close_pos+2;
              int idx = pos;
              // The type name ends at the next '/', '(' or '?', or at the end of the text.
              while (idx < n) {
                char c = relative.charAt(idx);
                if (c=='/' || c=='(' || c=='?') break;  // Last one is for query part
                idx++;
              }
              String type_part_enc = StringFunction.slice(relative, pos, idx);
              String type_part = StringFunction.percentDecode(type_part_enc); 
              if (StringFunction.includes(type_part,".")) {
                EntityType achieved_type = DataContext.findActualEntity(entity_set.getEntityType(), type_part);
                if (achieved_type != null) {
                  entity_type = achieved_type;
                }
              }
            } // end if
            if (entity_type==EntityType.undefined) {
              return null;
            }
          }
          if (entity_type == EntityType.undefined) {
            entity_type = entity_set.getEntityType();
          }
          
          // The text strictly between '(' and the closing ')', for example Id=1,Name='x'.
          String keys = StringFunction.substring(relative, open_pos+1, close_pos);
          StringList key_part_list = getUnquotedParts(',',keys);
          PropertyInfoList formal_keys = entity_type.getKeyProperties();
          // Every key must be given, and no more, or the method returns null.
          if ( key_part_list.length() != formal_keys.length() ) {
            return null;
          }
          
          DataValueList values = new DataValueList( key_part_list.length() );
          PropertyInfoList parsed_keys = new PropertyInfoList( key_part_list.length() );
          int val_pos = 0;
          int part_count = key_part_list.length();
          for (int part_index = 0; part_index < part_count; part_index++) {
            String  part = key_part_list.get(part_index);
            // A part with an unquoted '=' is a named key; a part without one takes the formal key
            // at the same index, so positional parts must follow the declared key order.
            int equal = firstUnquotedPos('=',part);
            String value; 
            PropertyInfo prop_info = null;
            if (equal != -1) { // named part
              String name = StringFunction.trim(StringFunction.substring(part,0,equal)); 
              prop_info = entity_type.getPropertyMap().get(name);
              if (prop_info == null) {
                return null; 
              }
              if ( ! prop_info.isKey() ) {
                return null; // TODO: strict should be error.
              } 
              value = StringFunction.trim(StringFunction.substring(part,equal+1));
            }
            else {
              prop_info = formal_keys.get(val_pos); 
              value = part;
            }
            
            PropertyInfo key_prop = (PropertyInfo)NullableObject.getValue(prop_info);
            // Each key text is parsed against its own property's type, so a string key must be
            // quoted and a long key may carry an L.
            DataValue dv = parseDataValue(value, key_prop.getType(), url_context);    
            values.addNullable(dv); // merge cast & add 
            parsed_keys.add(key_prop);
            val_pos++;
          } // end for
          
          // Build the entity with the parsed key values.
          EntityValue ev = EntityValue.ofType(entity_type).inSet(entity_set);
          // values and parsed_keys are filled in step, so each value is set on the property it was
          // parsed for, even when named keys arrive out of order.
          int key_pos = 0; 
          int key_prop_count = formal_keys.length();
          for (int key_prop_index = 0; key_prop_index < key_prop_count; key_prop_index++) {
            PropertyInfo p = parsed_keys.get(key_prop_index);
            DataValue dv = values.get(key_pos);
            key_pos++;
            ev.setValue(p, dv);
          }
          // The entity is marked as not new.
          ev.setNew(false);
          result = ev;
        }
      } // end if contains "("
    } // end if relative
    return result;
  }
  
  
  /**
   * The literal null yields a Java null rather than a null data value. Strings, binary and char
   * values require quotes and throw without them. Numeric text may carry its legacy suffix, which
   * is stripped in either case. Enum, GUID, date, time and duration values use removeQuotesFrom,
   * which also accepts unquoted text, so both the legacy and the newer forms parse.
   */
  public static DataValue parseDataValue(String url_value, DataType data_type, DataContext url_context) {
    if (StringOperator.equal(url_value, "null")) {
      return null;  // instead of NullableObject.none
    }
    int ver = url_context.getVersionCode();
    int type_code = data_type.getCode();
    switch (type_code) {
    case 1:       
      return StringValue.of( textBetweenQuotes(url_value) );
    case 2:                                                      
      // Binary is decoded as hex for version codes up to 300 and as base64 above that, matching
      // formatDataValue.
      byte[] raw = (ver <= 300) ? Base16Binary.parse(textBetweenQuotes(url_value))       // Hex string legacy format
          : Base64Binary.parse(textBetweenQuotes(url_value));                            // Base64 in v4
      return BinaryValue.of(raw);
    case 3:
      return BooleanValue.of( SchemaFormat.toBoolean( url_value ) );
    case 4:                                                        
      return CharValue.of( StringFunction.toChar( textBetweenQuotes(url_value)) ); 
    case 5:
      return ByteValue.of( SchemaFormat.toByte( url_value )  );
    case 6:
      return ShortValue.of( SchemaFormat.toShort( url_value ) );  
    case 7:
      return IntValue.of( SchemaFormat.toInt( url_value ) );
    case 8: 
      // For example 5L and 5l both become 5 before conversion.
      return LongValue.of( SchemaFormat.toLong(removeTypeSuffix(url_value, 'l', 'L') ) );  // allow lower-case suffix
    case 9: 
      return IntegerValue.of(SchemaFormat.toInteger( removeTypeSuffix(url_value, 'm', 'M') ) );
    case 10: 
      return DecimalValue.of(SchemaFormat.toDecimal( removeTypeSuffix(url_value, 'm', 'M') ) );
    case 11:       
      return FloatValue.of( SchemaFormat.toFloat( removeTypeSuffix(url_value, 'f', 'F') ) );   
    case 12:
      return DoubleValue.of( SchemaFormat.toDouble( removeTypeSuffix(url_value, 'd', 'D')) );
    case 13:  
      return UnsignedByte.of(SchemaFormat.parseUnsignedByte(url_value));
    case 14:
      return UnsignedShort.of(SchemaFormat.parseUnsignedShort(url_value));
    case 17:   
      EnumType enum_type = Any_as_xscript_data_EnumType.cast(data_type);
      return enum_type.getMember( removeQuotesFrom(url_value));
    case 18:
      // Any prefix before the first quote is dropped, so guid'...' and the bare newer form both
      // reach GUID.fromString.
      return GuidValue.of(GUID.fromString(removeQuotesFrom(url_value)));
    case 22: 
      return LocalDate.parse(removeQuotesFrom(url_value));
    case 23:                                             
      return LocalTime.parse(removeQuotesFrom(url_value)); 
    case 24: 
      // Example format: '1999-12-01T00:00:00': removeQuotesFrom removes quotes only if present, else value remains unchanged                
      return LocalDateTime.parse(removeQuotesFrom(url_value)); 
    case 25: 
      // Example format: 'datetimeoffset'2013-06-09T15:00:00+02:00'' where removeQuotesFrom removes quotes only if present, else value remains unchanged               
      return GlobalDateTime.parse(removeQuotesFrom(url_value)); 
    case 26:
       return DayTimeDuration.parse(removeQuotesFrom(url_value)); 
    case 27:
      return YearMonthDuration.parse(removeQuotesFrom(url_value));
    default:
      // Unsupported type codes throw and name both the type and the raw URL text.
      throw DataQueryException.withMessage(CharBuffer.append3(CharBuffer.append2("Cannot parse: type = ",ObjectFunction.toString(data_type)), ", value = ",url_value));
    } // end switch
  }
  
  
  /**
   * Text without any quote is returned unchanged. Otherwise the text between the first and the
   * last quote is percent-decoded and doubled quotes are collapsed, so date'2000-01-02' gives
   * 2000-01-02.
   */
  private static String removeQuotesFrom(String s) {
    String result = s;
    int first_quote_pos = StringFunction.indexOf(s, "'");
    int last_quote_pos = StringFunction.lastIndexOf(s, "'"); 
    if ( first_quote_pos != -1 && last_quote_pos != -1 ) {
      String between = StringFunction.substring(s, first_quote_pos+1, last_quote_pos); 
      String unescaped = StringFunction.percentDecode(between);
      result = StringFunction.replaceAll(unescaped, "''", "'");
    }
    return result;
  }
  
  
  /**
   * Drops one trailing character that equals either given letter, so 12.5m becomes 12.5; empty or
   * unsuffixed text is returned unchanged.
   */
  private static String removeTypeSuffix( String value_str, char l, char L ) {
    int n = value_str.length();
    if (n>0) {
      char last= value_str.charAt(n-1); 
      if (last==l || last==L) {
        return StringFunction.substring(value_str,0, n-1);
      }
      return value_str;
    }
    else {
      return value_str;
    }
  }
  
  
  /**
   * For example a'b becomes 'a''b'.
   */
  private static String singleQuotedText(String text) {
    return CharBuffer.append3("'", StringFunction.replaceAll(text, "'", "''"), "'");  // Single quote needs escaping
  }
  
  /**
   * Needs two distinct quotes or it throws DataServiceException. Any prefix is discarded, so
   * binary'AQ==' gives AQ==, and 'it''s' gives it's after decoding.
   */
  private static String textBetweenQuotes(String text) {
    int q1 = StringFunction.indexOf(text,"'");
    int q2 = StringFunction.lastIndexOf(text,"'");
    String result;
    if (q1 != -1 && q2 > q1) {
      String s = StringFunction.substring(text, q1+1, q2);
      String w = StringFunction.percentDecode(s);
      result = StringFunction.replaceAll(w, "''", "'" );
    }
    else {
      throw DataServiceException.withMessage(CharBuffer.append2("Expected quoted string in URL, found: ",text));
    }
    return result;
  }
  


}
