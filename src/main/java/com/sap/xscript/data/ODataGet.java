/*
 * Command-line tool that downloads an OData URL to a local file. run parses the options into
 * instance state and system properties, then takes one of two paths. It either saves the single
 * response, reformatted when its content type names JSON or XML, or it writes a JSON snapshot of
 * every entity set in the service metadata.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonValue;

public class ODataGet
{
   /**
    * Username and password start empty, so no login happens unless -username is given; pretty
    * output stays off unless -pretty is given.
    */
   public ODataGet()
   {
      username_ = "";
      password_ = "";
      pretty_ = false;
   }

   /**
    * This must be set before run: getArguments checks it through CheckProperty.isDefined, and main
    * sets it from the command line.
    */
   private StringList arguments_;
   public StringList
   getArguments()
   {
      return com.sap.xscript.core.CheckProperty.isDefined(this, "arguments", arguments_);
   }
   public void
   setArguments(StringList value)
   {
      arguments_ = value;
   }

   /* initialized in constructor */
   private String username_;
   public String
   getUsername()
   {
      return username_;
   }
   public void
   setUsername(String value)
   {
      username_ = value;
   }

   /* initialized in constructor */
   private String password_;
   public String
   getPassword()
   {
      return password_;
   }
   public void
   setPassword(String value)
   {
      password_ = value;
   }

   /* initialized in constructor */
   private boolean pretty_;
   public boolean
   getPretty()
   {
      return pretty_;
   }
   public void
   setPretty(boolean value)
   {
      pretty_ = value;
   }

   public static void
   main(String[] args)
   {
      ODataGet app = new ODataGet();
      StringList arguments = new StringList();
      for (String arg : args)
         arguments.add(arg);
      app.setArguments(arguments);
      // DebugConsole is flushed only after run returns normally; a RuntimeException from run goes
      // to DebugConsole.mainException instead.
      try
      {
         app.run();
         com.sap.xscript.core.DebugConsole.flush();
      }
      catch (RuntimeException ex)
      {
         com.sap.xscript.core.DebugConsole.mainException(ex);
      }
   }

   public void
   run()
   {
      StringList arguments = getArguments();
      // With fewer than two arguments (the URL and the local file), usage is called, which prints
      // the syntax and calls CurrentProcess.exit(1).
      if (arguments.length() < 2)
         usage();
      String url = arguments.get(0);
      com.sap.xscript.http.HttpAddress httpAddress = com.sap.xscript.http.HttpAddress.parse(url);
      String protocol = httpAddress.getScheme();
      String fileName = arguments.get(1);
      boolean isSnapshot = false;
      int length = arguments.length();
      // Options start at index 2. Any option that takes a value advances i past that value, and
      // any unknown option calls usage.
      for (int i = 2; i < length; i++)
      {
         String argument = arguments.get(i);
         switch (argument)
         {
         case "-snapshot":
            isSnapshot = true;
            break;
         case "-pretty":
            setPretty(true);
            break;
         case "-proxy":
            // If the value is missing because the option comes last, the option is skipped without
            // calling usage.
            if (i + 1 < length)
            {
               i++;
               String proxy = arguments.get(i);
               // The text is split at the first colon, and the property names use the URL scheme.
               // For example, an https URL with host:8080 sets https.proxyHost=host and
               // https.proxyPort=8080. An empty host sets nothing, and an empty port sets only the
               // host property.
               String host = StringFunction.beforeFirst(proxy, ":");
               String port = StringFunction.afterFirst(proxy, ":");
               if (host.length() != 0)
               {
                  System.setProperty(protocol + ".proxyHost", host);
                  if (port.length() != 0)
                     System.setProperty(protocol + ".proxyPort", port);
               }
            }
            break;
         case "-username":
            if (i + 1 < length)
            {
               i++;
               setUsername(arguments.get(i));
            }
            break;
         case "-password":
            if (i + 1 < length)
            {
               i++;
               setPassword(arguments.get(i));
            }
            break;
         default:
            usage();
            break;
         }
      }
      // With -snapshot, the URL is treated as the service root and every entity set is queried,
      // instead of one response being saved.
      if (isSnapshot)
         getSnapshot(url, fileName);
      else
         getResponse(url, fileName);
   }

   public void
   getResponse(String url, String localFile)
   {
      com.sap.xscript.http.HttpRequest req = new com.sap.xscript.http.HttpRequest();
      req.enableTrace(null, true, false, false, false);
      req.open("GET", url);
      String username = getUsername();
      if (username.length() != 0)
         req.login(username, getPassword());
      req.setRequestHeader("Accept", "application/atom, application/atomsvc+xml, application/json, application/xml, application/binary, text/plain");
      req.send();
      int status = req.getStatus();
      // Any status other than 200 throws DataServiceException before the body is read or the file
      // is opened.
      if (status != 200)
         throw DataServiceException.withStatus(status, req.getStatusText());
      String response = StringFunction.trim(req.getResponseText());
      // A missing Content-Type header becomes an empty string, so neither format check matches and
      // the body is saved as trimmed text.
      String contentType = StringFunction.toLowerCase(StringDefault.emptyIfNull(req.getResponseHeader("Content-Type")));
      req.close();
      // The two checks are independent substring tests on the lowercased type; for example,
      // application/json sets only isJson. Even without -pretty, matching bodies are parsed and
      // written back out through format or toString.
      boolean isJson = StringFunction.includes(contentType, "json");
      boolean isXml = StringFunction.includes(contentType, "xml");
      if (isJson)
      {
         com.sap.xscript.json.JsonElement json = com.sap.xscript.json.JsonElement.parse(response);
         response = getPretty() ? com.sap.xscript.json.JsonPretty.print(json) : com.sap.xscript.json.JsonElement.format(json);
      }
      if (isXml)
      {
         com.sap.xscript.xml.XmlDocument document = com.sap.xscript.xml.XmlDocument.parse(response);
         response = getPretty() ? com.sap.xscript.xml.XmlPretty.printDocument(document) : document.toString();
      }
      TextFileWriter fo = com.sap.xscript.file.TextFileWriter.open(localFile);
      fo.writeString(response);
      fo.writeString("\n");
      fo.close();
   }

   public void
   getSnapshot(String serviceRoot, String localFile)
   {
      // The provider name odata-get and the CSDL options value 1080 are passed as given, and
      // request tracing is switched on.
      OnlineODataProvider provider = new OnlineODataProvider("odata-get", serviceRoot);
      provider.getServiceOptions().setCsdlOptions(1080);
      provider.setTraceRequests(true);
      String username = getUsername();
      if (username.length() != 0)
         provider.login(username, getPassword());
      DataService service = new DataService(provider);
      JsonObject snapshot = new JsonObject();
      // Entity sets come from the service metadata, and each one becomes a key in the snapshot
      // object, named after the set.
      EntitySetList entitySets = service.getMetadata().getEntitySets().values();
      int count = entitySets.length();
      for (int index = 0; index < count; index++)
      {
         EntitySet entitySet = entitySets.get(index);
         DataContext context = provider.entityContext(entitySet);
         DataQuery query = new DataQuery().from(entitySet);
         // A singleton query must yield one entity, which is converted with fromEntityValue. Any
         // other set stores its whole query result through fromEntityList, using that set's own
         // DataContext.
         if (entitySet.isSingleton())
         {
            EntityValue entity = service.executeQuery(query).getRequiredEntity();
            com.sap.xscript.json.JsonElement json = JsonValue.fromEntityValue(entity, context);
            snapshot.set(entitySet.getName(), json);
         }
         else
         {
            EntityValueList entities = service.executeQuery(query).getEntityList();
            com.sap.xscript.json.JsonElement json = JsonValue.fromEntityList(entities, context);
            snapshot.set(entitySet.getName(), json);
         }
      }
      String text = getPretty() ? com.sap.xscript.json.JsonPretty.print(snapshot) : com.sap.xscript.json.JsonElement.format(snapshot);
      TextFileWriter fo = com.sap.xscript.file.TextFileWriter.open(localFile);
      fo.writeString(text);
      fo.writeString("\n");
      fo.close();
   }

   public void
   usage()
   {
      SystemConsole.writeLine("Usage: odata-get <remote-url> <local-file> [ -pretty ] [ -snapshot ] [ -proxy <host>[:<port>] ] [ -username <username> ] [ -password <password> ]");
      com.sap.xscript.core.CurrentProcess.exit(1);
   }
}
