package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.data.StringList;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;

/**
 * Pretty-prints a JSON-encoded file.
 * <p>
 * If a single command-line argument is present, the pretty-printed result is written to standard output.
 * <p>
 * If two command-line arguments are present, the pretty-printed result is stored under the file name computed
 * from the second argument.
 * <p>
 * The JSON output file may not be the same file as the JSON input file.
 */
public class JsonPrettyMain {
    public static void main(String[] args) {
        JsonPrettyMain jsonPrettyMain = new JsonPrettyMain();
        StringList arguments = new StringList();
        for (String arg : args) {
            arguments.add(arg);
        }
        jsonPrettyMain.setArguments(arguments);
        try {
            jsonPrettyMain.run();
            DebugConsole.flush();
        } catch (RuntimeException ex) {
            // Runtime exceptions go to DebugConsole.mainException. The console is flushed only
            // after a run that completes.
            DebugConsole.mainException(ex);
        }
    }

    public void run() {
        StringList arguments = getArguments();
        int argumentsLength = arguments.length();
        // Takes one or two arguments. Any other count leads to usage, which ends with
        // CurrentProcess.exit(1).
        if (argumentsLength < 1 || argumentsLength > 2)
            usage();

        // The resolved input path is used only for the comparison below. The reader gets the raw
        // argument.
        String inputPath = FileManager.resolveName(arguments.get(0));
        String inputText = TextFileReader.readFile(arguments.get(0));

        JsonElement json = JsonElement.parse(inputText);
        String outputText = JsonPretty.print(json);

        if (argumentsLength == 2) {
            String outputPath = FileManager.resolveName(arguments.get(1));
            // Names are compared after resolving, so two spellings that resolve alike are both
            // rejected.
            if (StringOperator.equal(outputPath, inputPath)) {
                DebugConsole.error("Output file name must not match input file name");
                usage();
            }

            // Output to a file gets a trailing newline. Console output gets one from writeLine.
            TextFileWriter.writeFile(outputPath, CharBuffer.join2(outputText, "\n"));
        }
        else {
            SystemConsole.writeLine(outputText);
        }
    }

    private StringList arguments_;

    public final StringList getArguments() {
        // Fails through CheckProperty if setArguments was never called.
        return CheckProperty.isDefined(this, "arguments", arguments_);
    }

    public final void setArguments(StringList value) {
        arguments_ = value;
    }

    public void usage() {
        SystemConsole.writeLine("Usage: json-pretty <json-input-file> [ <json-output-file> ]");
        CurrentProcess.exit(1);
    }
}
