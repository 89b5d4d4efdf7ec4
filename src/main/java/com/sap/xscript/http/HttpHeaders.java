/*
 * Stores HTTP header fields case-insensitively in two maps keyed by the lower-cased name: names_
 * keeps the spelling last passed to set, and values_ keeps the value. set, remove and clear update
 * both maps together so they keep the same keys. get and has lower-case their argument before
 * looking it up, while keys, entries and toString expose the original spellings. parse fills the
 * headers from a CRLF-separated block, joining repeated fields with commas and routing the status
 * line either to a request object or into pseudo-headers. The nested BasicAuth converts a "Basic"
 * Authorization value to and from a username and password.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.data.ConvertDataValue;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StructureBase;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonString;

public class HttpHeaders
{

  /**
   * Username and password pair; parse and toString convert between it and the "Basic "
   * Authorization header form.
   */
  public static class BasicAuth
  {
    private String username_;
    private String password_;

    public BasicAuth()
    {
      username_ = "";
      password_ = "";
    }

    public final String getPassword()
    {
      return this.password_;
    }

    public final String getUsername()
    {
      return this.username_;
    }

    /**
     * Returns null unless the value starts with "Basic ", the rest after those 6 characters trims
     * and base64-decodes, and the UTF-8 text contains a colon. The split is at the first colon, so
     * "u:p:q" gives username "u" and password "p:q".
     */
    public static BasicAuth parse(String basic_auth)
    {
      if ((basic_auth != null) && (StringFunction.startsWith(basic_auth, "Basic ")))
      {
        byte[] auth_data = null;
        auth_data = Base64Binary.parse(StringFunction.trim(
          StringFunction.slice(basic_auth, 6)));
        if (auth_data != null)
        {
          String auth = UTF8.toString(auth_data);
          int colon = StringFunction.indexOfChar(auth, ':');
          if (colon != -1)
          {
            String username = StringFunction.slice(auth, 0, colon);
            String password = StringFunction.slice(auth, colon + 1);
            // ofCredentials takes the password first and the username second, the reverse of the
            // order in the header.
            return ofCredentials(password, username);
          }
        }
      }
      return null;
    }

    public final void setPassword(String prm_password)
    {
      this.password_ = prm_password;
    }

    public final void setUsername(String prm_username)
    {
      this.username_ = prm_username;
    }

    @Override
    public String toString()
    {
      // Builds "username:password", encodes it as UTF-8 and then base64, so the result can be read
      // back by parse when the username has no colon.
      String basic_auth = CharBuffer.join3(this.getUsername(), ":", this.getPassword());
      byte[] binary_auth = UTF8.toBinary(basic_auth);
      String base64_auth = Base64Binary.formatPadSafe(binary_auth, true, false);
      return CharBuffer.join2("Basic ", base64_auth);
    }

    private static BasicAuth ofCredentials(final String password,
        final String username)
    {
      BasicAuth x = new BasicAuth();
      x.setPassword(password);
      x.setUsername(username);
      return x;
    }
  }

  /**
   * Key is the lower-cased header name. names_ maps it to the caller's spelling and values_ maps
   * it to the value, and both maps must hold the same key set.
   */
  private StringMap names_;
  private StringMap values_;
  /**
   * Shared instance over StringMap.empty, returned by emptyIfNull and used as the default headers
   * of MimePart.
   */
  public static final HttpHeaders empty = ofMaps(StringMap.empty,
      StringMap.empty);

  /**
   * Adopts the given maps by reference without copying them.
   */
  private HttpHeaders(final StringMap names, final StringMap values)
  {
    this.names_ = names;
    this.values_ = values;

  }

  public HttpHeaders()
  {
    names_ = new StringMap();
    values_ = new StringMap();

  }

  private static HttpHeaders ofMaps(final StringMap names,
      final StringMap values)
  {
    return new HttpHeaders(names, values);
  }

  /**
   * Goes through set for each entry, so a name already present is overwritten rather than
   * comma-joined as in parse, and it takes the spelling used in other_headers.
   */
  public void addAll(HttpHeaders other_headers)
  {
    StringMap.EntryList name_value_list = other_headers.entries();
    int name_value_count = name_value_list.length();
    int name_value_index = 0;
    while (name_value_index < name_value_count)
    {
      StringMap.Entry name_value = name_value_list.get(name_value_index);
      String name = name_value.getKey();
      String value = name_value.getValue();
      this.set(name, value);
      name_value_index += 1;
    }
  }
  
  public void clear()
  {
    names_.clear();
    values_.clear();
  }

  /**
   * Returns this unchanged if it is already a ConcurrentHttpHeaders; otherwise it returns a new
   * wrapper around this.
   */
  public HttpHeaders concurrent()
  {
    HttpHeaders headers = this;
    if (headers instanceof ConcurrentHttpHeaders)
    {
      return (ConcurrentHttpHeaders) headers;
    }
    return new ConcurrentHttpHeaders(headers);
  }

  /**
   * The result has its own maps, filled through set, so later changes to either instance leave the
   * other as it was.
   */
  public HttpHeaders copy()
  {
    HttpHeaders result = new HttpHeaders();
    StringMap.EntryList name_value_list = this.entries();
    int name_value_count = name_value_list.length();
    int name_value_index = 0;
    while (name_value_index < name_value_count)
    {
      StringMap.Entry name_value = name_value_list.get(name_value_index);
      String name = name_value.getKey();
      String value = name_value.getValue();
      result.set(name, value);
      name_value_index += 1;
    }
    return result;
  }

  public boolean delete(String name)
  {
    return remove(name);
  }

  public static HttpHeaders emptyIfNull(HttpHeaders headers)
  {
    return Default_empty_HttpHeaders.ifNull(headers);
  }

  /**
   * Each original name is looked up through get, which lower-cases it again, so the value is found
   * under the key that set stored.
   */
  public StringMap.EntryList entries()
  {
    StringList keys = keys();
    StringMap.EntryList result = new StringMap.EntryList(keys.length());
    int key_count = keys.length();
    int key_index = 0;
    while (key_index < key_count)
    {
      String key = keys.get(key_index);
      String maybe_value = get(key);
      String value = NullableString.getValue(maybe_value);
      StringMap.Entry entry = entryOf(value, key);
      result.add(entry);
      key_index += 1;
    }
    return result;
  }

  /**
   * Compares the sorted original spellings, so "Accept" and "accept" make two instances unequal
   * even though get treats the names alike. The size check runs first so that no sorting is done
   * when the counts differ. Values are then compared key by key with NullableString.notEqual.
   */
  @Override
  public boolean equals(Object value)
  {
    if (value == this)
    {
      return true;
    }
    if (value == null)
    {
      return false;
    }
    if (value instanceof HttpHeaders)
    {
      HttpHeaders other = (HttpHeaders) value;
      if (this.size() != other.size())
      {
        return false;
      }
      StringList l1 = this.keys();
      StringList l2 = other.keys();
      l1.sort();
      l2.sort();
      if (l1.equals(l2) == false)
      {
        return false;
      }
      int n = this.size();
      int i = 0;
      while (i < n)
      {
        String key = l1.get(i);
        String v1 = this.get(key);
        String v2 = other.get(key);
        if (NullableString.notEqual(v1, v2))
        {
          return false;
        }
        else
        {
          i = i + 1;
        }
      }
      return true;
    }
    return false;
  }

  public String get(String name)
  {
    String key = StringFunction.toLowerCase(name);
    return values_.get(key);
  }

  public boolean has(String name)
  {
    String key = StringFunction.toLowerCase(name);
    return values_.has(key);
  }

  @Override
  public int hashCode()
  {
    // Hashes the JSON text built by toString, i.e. the original names and their values.
    return PearsonHashing.hashString(toString());
  }

  public StringList keys()
  {
    // Original spellings, not the lower-cased keys.
    return names_.values();
  }

  /**
   * Splits on CRLF. A line containing a colon is split at its first colon into a trimmed name and
   * value, so "Host: a:80" gives "Host" and "a:80". When a name repeats, such as "Accept: a" then
   * "accept: b", the result is "a,b", stored under the later spelling. A line without a colon is
   * used only if it starts with "HTTP/"; any other such line, including a blank one, is ignored.
   */
  public void parse(String text, HttpRequest response)
  {
    StringList lines = StringList.split(text, "\r\n");
    int line_count = lines.length();
    int line_index = 0;
    while (line_index < line_count)
    {
      String line = lines.get(line_index);
      int colon = StringFunction.indexOf(line, ":");
      if (colon == -1)
      {
        if (StringFunction.startsWith(line, "HTTP/"))
        {
          // For "HTTP/1.1 404 Not Found", iSpace1 is 8 and iSpace2 is 12, which gives status 404
          // and statusText "Not Found". A line with only one space, such as "HTTP/1.1 200", is
          // skipped.
          int iSpace1 = StringFunction.indexOf(line, " ");
          if (iSpace1 != -1)
          {
            int iSpace2 = StringFunction.indexOf(line, " ", iSpace1 + 1);
            if (iSpace2 != -1)
            {
              int status = SchemaFormat.toInt(StringFunction.substring(line,
                  iSpace1 + 1, iSpace2));
              String statusText = StringFunction.substring(line, iSpace2 + 1);
              if (response != null)
              {
                response.setStatus(status);
                response.setStatusText(statusText);
              }
              else
              {
                // With no request object, the status is kept as pseudo-headers. Because set
                // lower-cases the key, get("statustext") also finds it.
                this.set("status", IntFunction.toString(status));
                this.set("statusText", statusText);
              }
            }
          }
        }
      }
      else
      {
        String name = StringFunction.trim(StringFunction.substring(line, 0,
            colon));
        String value = StringFunction.trim(StringFunction.substring(line,
            colon + 1));
        String old_value = this.get(name);
        if (old_value != null)
        {
          value = CharBuffer.join3(old_value, ",", value);
        }
        // A line such as ": x" yields an empty name and is dropped.
        if (name.length() != 0)
        {
          this.set(name, value);
        }
      }
      line_index += 1;
    }
  }

  public boolean remove(String name)
  {
    String key = StringFunction.toLowerCase(name);
    boolean removed = names_.remove(key);
    // The result from values_ is not needed, because both maps hold the same keys.
    Ignore.valueOf_boolean(values_.remove(key));
    return removed;
  }

  /**
   * Overwrites both the value and the stored spelling. After set("Content-Type","a") and
   * set("content-type","b") there is one entry, listed by keys as "content-type".
   */
  public void set(String name, String value)
  {
    String key = StringFunction.toLowerCase(name);
    names_.set(key, name);
    values_.set(key, value);
  }

  public int size()
  {
    return names_.size();
  }

  /**
   * Ordered by a case-insensitive sort of the original names.
   */
  public StringMap.EntryList sortedEntries()
  {
    StringList keys = this.keys();
    StringMap.EntryList result = new StringMap.EntryList(keys.length());
    StringList key_list = keys.sortIgnoreCase();
    int key_count = key_list.length();
    int key_index = 0;
    while (key_index < key_count)
    {
      String key = key_list.get(key_index);
      String maybe_value = this.get(key);
      String value = NullableString.getValue(maybe_value);
      StringMap.Entry entry = entryOf(value, key);
      result.add(entry);
      key_index += 1;
    }
    return result;
  }

  public StringList sortedKeys()
  {
    // names_ is keyed by the lower-cased names, so this sorts those keys and not the original
    // spellings that keys returns.
    return names_.sortedKeys();
  }

  /**
   * Walks names_ and emits each original name with its value from values_ under the same key.
   */
  JsonObject toJsonObject()
  {
    JsonObject map = new JsonObject();
    StringMap.EntryList key_name_list = names_.entries();
    int key_name_count = key_name_list.length();
    int key_name_index = 0;
    while (key_name_index < key_name_count)
    {
      StringMap.Entry key_name = key_name_list.get(key_name_index);
      String key = key_name.getKey();
      String name = key_name.getValue();
      String maybe_value = values_.get(key);
      String value = NullableString.getValue(maybe_value);
      map.set(name, JsonString.of(value));
      key_name_index += 1;
    }
    return map;
  }

  JsonObject toJsonObjectLowerCaseKeys()
  {
    JsonObject map = new JsonObject();
    StringMap.EntryList key_name_list = names_.entries();
    int key_name_count = key_name_list.length();
    int key_name_index = 0;
    while (key_name_index < key_name_count)
    {
      StringMap.Entry key_name = key_name_list.get(key_name_index);
      String key = key_name.getKey();
      String name = key_name.getValue();
      String maybe_value = values_.get(key);
      String value = NullableString.getValue(maybe_value);
      // Lower-casing the stored spelling gives the same string as the map key.
      map.set(StringFunction.toLowerCase(name), JsonString.of(value));
      key_name_index += 1;
    }
    return map;
  }

  @Override
  public String toString()
  {
    return this.toJsonObject().toString();
  }

  public String toStringLowerCaseKeys()
  {
    return this.toJsonObjectLowerCaseKeys().toString();
  }

  /**
   * Mutates this instance and returns it for chaining; no copy is made.
   */
  public HttpHeaders with(String name, String value)
  {
    this.set(name, value);
    return this;
  }

  /**
   * The four parameter and credential helpers differ only in the header name they pass to
   * withData.
   */
  public HttpHeaders withClientCredentials(StructureBase client_credentials)
  {
    return this.withData("X-Client-Credentials", client_credentials);
  }

  public HttpHeaders withCreateParameters(StructureBase create_parameters)
  {
    return this.withData("X-Create-Parameters", create_parameters);
  }

  /**
   * The value becomes a data URI: data is serialised to JSON, then encoded as UTF-8, then as
   * base64, and prefixed with "data:application/json;base64,".
   */
  public HttpHeaders withData(final String header, final Object data)
  {
    String data_json = ConvertDataValue.toJSON(data);
    String data_base64 = CharBuffer.join2(
      "data:application/json;base64,", 
      Base64Binary.format(UTF8.toBinary(data_json)));
    return this.with(header, data_base64);
  }

  public HttpHeaders withDeleteParameters(StructureBase delete_parameters)
  {
    return this.withData("X-Delete-Parameters", delete_parameters);
  }

  public HttpHeaders withUpdateParameters(StructureBase update_parameters)
  {
    return this.withData("X-Update-Parameters", update_parameters);
  }

  /**
   * Takes the value first and the key second.
   */
  private static StringMap.Entry entryOf(final String value, final String key)
  {
    StringMap.Entry x = new StringMap.Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }

}
