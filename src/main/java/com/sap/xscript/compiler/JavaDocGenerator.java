package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;
import com.sap.xscript.file.FileManager;

/**
  * JavaDoc Comment Generator
  */
public class JavaDocGenerator
{

  /**
    * Generate JavaDoc comment.
    */
  public void generate( CodeWriter code, String docText, Type returnType, CodeParameterList parameters )
  {
    //
    // Obtain lines from documentation text
    //

    StringList lines = DocGenerator.docLines( docText );
    if ( lines.isEmpty() ) {
      return;
    }

    //
    // Handle getter and setter methods
    //

    // For getter and setter methods, we automatically use the first line as comment text.

    boolean isGetter = false;
    boolean isSetter = false;
    if ( code instanceof MethodWriter ) {
      MethodWriter methodWriter = (MethodWriter) code;
      isGetter = methodWriter.getGetterMethod();
      isSetter = methodWriter.getSetterMethod();
    }

    //
    // Build JavaDoc incoming...
    //

    int n = lines.length();
    StringList prefixLines = new StringList();
    StringList suffixLines = new StringList();
    for ( int i = 0; i < n; i++ ) {
      // Only index 0 of the raw lines counts as first, even when that line is skipped by one of
      // the filters below.
      boolean firstLine = (i == 0);
      String line = lines.get( i );

      // Ignore navigator specific content.
      if ( StringFunction.includes( line, "(SAP-XScript-TOC.html" ) ) {
        continue;
      }

      // Get trimmed line for easier pattern matching
      String t = StringFunction.trim( line );

      // Process conditional line
      if ( StringFunction.startsWith( t, "@if" ) ) {
        // A null result drops this line entirely.
        String conditional = DocGenerator.getConditionalDoc( getCompiler(), getLocation(), t );
        if ( conditional == null ) {
          continue;
        }
        line = conditional;
        t = StringFunction.trim( conditional );
      }

      // Process "@hidden" keyword
      if ( StringFunction.includes( t, "@hidden" ) ) {

        // Mark AS-IS class as "hidden"
        if ( code instanceof ClassWriter ) {
          ClassWriter classWriter = (ClassWriter) code;
          // Everything after "@hidden" is discarded. Lines already collected stay, and placeholder
          // tags cover the return value and every parameter.
          classWriter.setHidden( true );
        }

        // In JavaDoc add text:
        prefixLines.add( "For internal use only." );

        // Write missing return value and parameter entries
        if ( code instanceof MethodWriter ) {
          MethodWriter methodWriter = (MethodWriter) code;
          if ( methodWriter.getReturnType() != Type.VOID ) {
            suffixLines.add( "@return (internal use only)" );
          }
          CodeParameterList parameterList = methodWriter.getParameters();
          int parameterCount = parameterList.length();
          for ( int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++ ) {
            CodeParameter parameter = parameterList.get( parameterIndex );
            suffixLines.add( CharBuffer.join3( "@param ", parameter.getName(), " (internal use only)" ) );
          }
        }

        // Stop line processing
        break;
      }

      //
      // Handle documentation keywords
      //

      if ( StringFunction.startsWith( t, "@throw " ) ) {

        // "@throw" keyword. Collect multiple lines as a combined sentence.

        // Build line.
        String desc = StringFunction.trim( StringFunction.slice( t, 7 ) );
        // "@throw " is 7 characters long, so slicing at 7 leaves only the description.
        line = CharBuffer.join2( "<dl><dt><span class='strong'>Throws:</span></dt><dd>\n\n", desc );

        // Consume and merge lines.
        while ( i + 1 < n && StringFunction.startsWith( StringFunction.trim( lines.get( i + 1 ) ), "@throw " ) ) {
          t = StringFunction.trim( StringFunction.slice( lines.get( i + 1 ), 7 ) );
          // One trailing period is dropped before joining, so "@throw A." followed by "@throw B."
          // reads "A, B." inside a single Throws block.
          if ( StringFunction.endsWith( line, "." ) ) {
            line = StringFunction.slice( line, 0, -1 );
          }
          line = CharBuffer.join3( line, ", ", t );
          i++;
        }

        // Finalize line.
        line = CharBuffer.join2( line, "\n\n</dd></dl>" );

        // Resolve links
        line = resolveLinks( line, docText );

        // Handle "@throw" lines like a common text line
        prefixLines.add( line );

        continue;
      }
      else if ( StringFunction.startsWith( t, "@return " ) || ( (isGetter || isSetter) && firstLine && !StringFunction.startsWith( t, "@" ) ) ) {

        // "@return" keyword
        // Same handling for leading line of getter/setter methods

        // In case of getter/setter we explicitly allow to provide custom text in the first line
        // Otherwise we always strip the "@return " prefix text
        String result = (((isGetter || isSetter) && firstLine && !StringFunction.startsWith( t, "@" )) ? t : StringFunction.trim( StringFunction.slice( t, 8 ) ));
        if ( returnType != null && returnType.isNullable() ) {
          result = CharBuffer.join2( "(nullable) ", result );
        }

        // The very first line of a method becomes the "abstract" text...
        if ( firstLine ) {

          // Setter method? "Set ..."
          // Other method? "Return ..."

          String part = result;

          // Check first characters
          if ( part.length() >= 2 ) {
            char c1 = part.charAt( 0 );
            char c2 = part.charAt( 1 );

            // Collapse leading "Foo Bar" to "foo Bar"
            if ( CharFunction.isUpperCase( c1 ) && (CharFunction.isLowerCase( c2 ) || c2 == ' ') ) {
              part = StringFunction.lowerFirst( part );
            }
          }

          prefixLines.add( CharBuffer.join2( isSetter ? "Set " : "Return ", resolveLinks( part, docText ) ) );
        }

        // Build line...
        line = isSetter ? CharBuffer.join2( "@param value ", result ) : CharBuffer.join2( "@return ", result );

      }
      else if ( StringFunction.startsWith( t, "@param " ) ) {

        // "@param" keyword
        StringList parts = StringList.split( StringFunction.slice( t, 7 ), " " ).dropEmpty();
        // An empty "@param" gives the name "", and the line is then dropped unless a parameter has
        // that name.
        String name = (parts.length() < 1 ? "" : parts.get( 0 ));
        String description = (parts.length() < 1 ? "" : parts.slice( 1 ).join( " " ));

        // Search for parameter
        boolean found = false;
        String nullable = "";
        int paramCount = parameters.length();
        for ( int paramIndex = 0; paramIndex < paramCount; paramIndex++ ) {
          CodeParameter param = parameters.get( paramIndex );
          if ( StringOperator.equal( param.getName(), name ) ) {
            // Add prefix if defined for parameter, except for rest parameters
            if ( param.getPrefix() != null && param.getRest() == false ) {
              // Rest parameters keep the bare name; every other parameter gets its prefix, so the
              // tag matches the generated Java name.
              name = CharBuffer.join2( param.getPrefix(), name );
            }
            // Check nullability
            if ( param.getType().isNullable() ) {
              nullable = "(nullable) ";
            }
            found = true;
            break;
          }
        }
        // Parameters the method does not declare are dropped, so the output never documents a
        // parameter name the Java signature lacks.
        if ( !found ) {

          // Ignore line
          continue;
        }

        // Build line...
        line = CharBuffer.join5( "@param ", name, " ", nullable, description );

      }
      else if ( StringOperator.equal( t, "@see" ) || StringFunction.startsWith( t, "@see " ) ) {

        // "@see" keyword
        String also = StringFunction.trim( StringFunction.slice( t, 4 ) );
        // A bare "@see" is accepted and gives an empty See Also entry.
        line = CharBuffer.join3( "<dl><dt><span class='strong'>See Also:</span></dt><dd>\n\n", also, "\n\n</dd></dl>" );

        // Resolve links
        line = resolveLinks( line, docText );

        // Merge sorted together with docs
        prefixLines.add( line );

        continue;
      }
      else if ( StringFunction.startsWith( t, "@example " ) ) {

        // "@example" keyword
        String exampleName = StringFunction.trim( StringFunction.slice( t, 9 ) );

        // Build line...
        // The internal "!EXAMPLE" keyword joins "exampleName.java.mdpp" file(s)
        line = CharBuffer.join3( "!EXAMPLE ", exampleName, ".java.mdpp" );

        // Merge sorted together with docs
        prefixLines.add( line );

        continue;
      }

      // Resolve links
      line = resolveLinks( line, docText );

      // Determine text against resolved link
      if ( StringFunction.startsWith( line, "@" ) ) {

        // @-lines are re-ordered
        suffixLines.add( line );

      }
      else {

        // Merge common line
        prefixLines.add( line );
      }
    }

    //
    // Generate HTML
    //

    String text = CharBuffer.join2( prefixLines.joinLines(), suffixLines.joinLines() );
    text = Markdown.toHtml( text );

    //
    // Final line cleanup chores for HTML texts.
    //

    // -> Resolve "<p>@" to "@"
    text = StringFunction.replaceAll( text, "<p>@", "@" );

    // -> Merge "</dl><dl>"
    text = StringFunction.replaceAll( text, "</dl><dl>", "" );

    //
    // Generate JavaDoc comment.
    //

    lines = StringList.lines( text );

    code.writeln( "/**" );
    int lineCount = lines.length();
    for ( int lineIndex = 0; lineIndex < lineCount; lineIndex++ ) {
      String outLine = lines.get( lineIndex );
      code.writeln( CharBuffer.join2( " ** ", outLine ) );
    }
    code.writeln( " **/" );

  }

  /**
    * Generate class comment.
    */
  public static void generateClassDoc( ClassWriter cw )
  {
    Compiler compiler = cw.getCompiler();

    //
    // JavaDoc current class
    //

    if ( compiler.getGenerateJavaDoc() ) {
      String docText = cw.getDocText();
      JavaDocGenerator.create( cw.getName(), compiler ).generate( cw, docText, null, CodeParameterList.empty );

      // Register the source file of each visible, non-internal top-level class for JavaDoc
      if ( !cw.isHidden() && !cw.isInternal() && cw.getNestingLevel() == 0 ) {
        String javaName = compiler.getRenamingTool().process( cw.getQualifiedName() );
        String javaFile = StringFunction.replaceAll( FileManager.resolveName( CharBuffer.join4( compiler.getOutputDir(), "/", StringFunction.replaceAll( javaName, ".", "/" ), ".java" ) ), "\\", "/" );
        compiler.getJavadocFiles().add( CharBuffer.join2( CharBuffer.join2( CharFunction.toString( '"' ), javaFile ), CharFunction.toString( '"' ) ) );
      }
    }
  }

  /**
    * Generate field comment.
    */
  public static void generateFieldDoc( ClassWriter cw, Field field, String targetName )
  {
    Ignore.valueOf_string( targetName );

    Compiler compiler = cw.getCompiler();

    //
    // JavaDoc projected properties.
    //

    if ( compiler.getGenerateJavaDoc() ) {
      String docText = field.getDocText();
      // Fields without documentation text get no comment.
      if ( docText.length() != 0 ) {
        JavaDocGenerator.create( CharBuffer.join3( cw.getName(), ".", field.getName() ), compiler ).generate( cw, docText, null, CodeParameterList.empty );
      }
    }
  }

  /**
    * Generate method comment.
    */
  public static void generateMethodDoc( MethodWriter mw, String targetName )
  {
    Ignore.valueOf_string( targetName );

    Compiler compiler = mw.getCompiler();

    //
    // JavaDoc methods.
    //

    if ( compiler.getGenerateJavaDoc() ) {
      // An overload gets a comment that only links to the method it stands for, plus placeholder
      // return and parameter tags.
      FunctionDef overload = mw.isOverloadFor();
      if ( overload != null ) {
        String methodName = compiler.targetMethod( overload );

        // For constructors: Link against class name.
        if ( mw.isConstructor() ) {
          methodName = mw.getParent().getName();
        }

        // Generate anchor text for the "href" attribute
        CodeParameterList paramTypes = overload.getParameters();
        String hrefTypes = paramTypes.javaTypesNotGeneric();
        // Turns a list like "(int, String)" into the anchor form "-int-String-"; an empty list
        // "()" gives "--".
        hrefTypes = StringFunction.replaceFirst( hrefTypes, "(", "-" );
        hrefTypes = StringFunction.replaceAll( hrefTypes, ", ", "-" );
        hrefTypes = StringFunction.replaceFirst( hrefTypes, ")", "-" );

        // Generate label text for the link
        CharBuffer labelTypes = new CharBuffer();
        labelTypes.add( '(' );
        int n = paramTypes.length();
        for ( int i = 0; i < n; i++ ) {
          // The label drops generic arguments and package qualifiers: "java.util.List<String>" is
          // shown as "List".
          String javaParamType = StringFunction.beforeFirst( paramTypes.get( i ).getType().javaName(), "<" );
          if ( StringFunction.includes( javaParamType, "." ) ) {
            javaParamType = StringFunction.afterLast( javaParamType, "." );
          }
          labelTypes.append( (i == 0) ? "" : ", " );
          labelTypes.append( javaParamType );
        }
        labelTypes.add( ')' );

        // Add common link-through line
        mw.writeln( "/**" );
        // Constructors link to the class name, which is also the anchor for a constructor.
        mw.writeln( CharBuffer.join2( CharBuffer.join6( " ** See <a href='#", methodName, hrefTypes, "'>", methodName, ObjectFunction.toString( labelTypes ) ), "</a>." ) );

        // Generate missing return value
        if ( mw.getReturnType() != Type.VOID ) {
          mw.writeln( " ** @return (see linked method)." );
        }

        // Generate missing parameters (in correct order)
        int paramCount = mw.getParameters().length();
        // Parameter tags follow the declaration order of this method's parameters.
        for ( int paramIndex = 0; paramIndex < paramCount; paramIndex++ ) {
          String name = mw.getParameters().get( paramIndex ).getName();
          mw.writeln( CharBuffer.join5( " ** @param ", name, " ", StringFunction.upperFirst( name ), " parameter." ) );
        }

        // Closing element.
        mw.writeln( " **/" );
      }
      else {
        String docText = mw.getDocText();
        // An override without its own text inherits the documentation of the method it overrides.
        if ( docText.length() == 0 && mw.isOverride() ) {
          mw.writeln( "/**" );
          mw.writeln( " ** {@inheritDoc}" );
          mw.writeln( " **/" );
          return;
        }
        else if ( docText.length() == 0 ) {
          // Supply generic documentation
          switch ( mw.getName() ) {
            case "toString":
              docText = "@return A string representation of this object.";
              break;
            case "withCause":
              docText = "@return A new exception with the specified root cause.\n@param cause Root cause.";
              break;
            case "withMessage":
              docText = "@return A new exception with the specified message text.\n@param message Message text.";
              break;
            case "withCauseAndMessage":
              docText = "@return A new exception with the specified root cause and message text.\n@param cause Root cause.\n@param message Message text.";
              break;
          }
        }
        Type returnType = mw.getReturnType();
        JavaDocGenerator.create( CharBuffer.join3( mw.getParent().getName(), ".", mw.getName() ), compiler ).generate( mw, docText, returnType, mw.getParameters() );
      }
    }
  }

  /**
    * Compiler
    */
  public final Compiler getCompiler()
  {
    return CheckProperty.isDefined( this, "compiler", compiler_ );
  }

  /**
    * Location of comment
    */
  public final String getLocation()
  {
    return location_;
  }

  /**
    * Get HTML file for given class.
    */
  public String htmlFileForClass( ClassDef ref )
  {
    Compiler compiler = getCompiler();
    ClassWriter cw = compiler.getWritingClass();
    if ( cw != null ) {
      String fromJavaName = compiler.getRenamingTool().process( cw.getQualifiedName() );
      String toJavaName = compiler.getRenamingTool().process( ref.qualifiedTarget() );

      CharBuffer path = new CharBuffer();
      // Climb one directory per dot in the current class name: from "a.b.C", "../../" reaches the
      // output root before the target path is appended.
      int n = fromJavaName.length();
      for ( int i = 0; i < n; i++ ) {
        char c = fromJavaName.charAt( i );
        if ( c == '.' ) {
          path.append( "../" );
        }
      }
      path.append( StringFunction.replaceAll(toJavaName, ".", "/") );
      path.append( ".html" );
      return path.toString();
    }

    // With no class being written, only a bare file name relative to the current directory can be
    // given.
    return CharBuffer.join2( ref.getName(), ".html" );
  }

  /**
    * Resolve links in line by synchronizing with class/field/method definitions.
    */
  public String resolveLinks( String line, String text )
  {
    Compiler compiler = getCompiler();

    String current = line;
    int start = 0;

    // Loop while opening link brackets exist...
    for (; ; ) {
      int pos = StringFunction.indexOf( current, "[", start );
      if ( pos == -1 ) {
        return current;
      }

      // Do not process "escaped" bracket
      if ( pos > 0 && current.charAt( pos - 1 ) == '\\' ) {
        // The start offset moves one character per pass, so the same escaped bracket is found
        // again until the offset passes it; the bracket and its backslash stay in the text.
        start++;
        continue;
      }

      // Obtain link brackets
      int end = StringFunction.indexOf( current, "]", pos + 1 );
      if ( end == -1 ) {
        // An opening bracket with no closing one ends the scan; the rest of the line is returned
        // unchanged.
        break;
      }
      String prefix = StringFunction.slice( current, 0, pos );
      String link = StringFunction.substring( current, pos + 1, end );
      String suffix = StringFunction.slice( current, end + 1 );

      // Do not resolve inline links ("[text](...)" or "[text]<...>")
      if ( StringFunction.startsWith( suffix, "(" ) || StringFunction.startsWith( suffix, "<" ) ) {
        start = end + 1;
        continue;
      }

      // Handle link alias ("[name][alias]")
      String label = null;
      // Alias form "[text][key]": the first bracket becomes the label and the second the key to
      // resolve; "[a][b] c" gives label "a", link "b" and suffix " c".
      if ( StringFunction.startsWith( suffix, "[" ) ) {
        String rest = StringFunction.slice( suffix, 1 );
        label = link;
        link = StringFunction.beforeFirst( rest, "]" );
        suffix = StringFunction.afterFirst( rest, "]" );
      }

      // Leave link unchanged if it is a link reference
      if ( StringFunction.includes( text, CharBuffer.join3( "[", link, "]:" ) ) ) {
        link = CharBuffer.join3( "[", link, "]" );
        if ( label != null ) {
          link = CharBuffer.join4( "[", label, "]", link );
        }
        current = CharBuffer.join3( prefix, link, suffix );
        // Resume after the reinserted brackets so the same reference is not matched again.
        start = prefix.length() + link.length();
        continue;
      }

      // Resolve link; advanced logic here...
      ResolvedLink resolved = DocGenerator.resolveReferenceLink( compiler, link );
      // A link that does not resolve is written back without its brackets, so "[Foo]" becomes
      // plain "Foo".
      if ( resolved != null ) {
        ClassDef cls = resolved.getCls();
        FunctionDef func = resolved.getFunc();
        PropertyDef prop = resolved.getProp();
        if ( func != null ) {
          link = CharBuffer.join2( CharBuffer.join5( "{@link ", cls.qualifiedTarget(), "#", compiler.targetMethod( func ), func.getParameters().javaTypesNotGeneric() ), CharBuffer.join5( " ", cls.getName(), ".", func.getName(), "}" ) );
        }
        else if ( prop != null ) {
          Attributes propAtts = prop.getAttributes();
          // Static readonly properties link to the generated field; all other properties link to
          // their getter method.
          if ( propAtts.isStatic() && propAtts.isReadonly() ) {
            link = CharBuffer.join9( "{@link ", cls.qualifiedTarget(), "#", compiler.targetField( prop.getName() ), " ", cls.getName(), ".", prop.getName(), "}" );
          }
          else {
            link = CharBuffer.join9( "{@link ", cls.qualifiedTarget(), "#", compiler.targetGetter( prop ), " ", cls.getName(), ".", prop.getName(), "}" );
          }
        }
        else {
          link = CharBuffer.join3( "{@link ", cls.qualifiedTarget(), "}" );
        }
      }

      // Create resolved line
      current = CharBuffer.join3( prefix, link, suffix );

      // Resume lookup AFTER the replaced/resolved link
      start = prefix.length() + link.length();
    }

    // Return (potentially) resolved line
    return current;
  }

/**
    * Compiler
    */
  public final void setCompiler( Compiler value )
  {
    compiler_ = value;
  }

  /**
    * Location of comment
    */
  public final void setLocation( String value )
  {
    location_ = value;
  }

  /**
    * Create a new JavaDoc generator.
    */
  private static JavaDocGenerator create( String location, Compiler compiler )
  {
    JavaDocGenerator doc = new JavaDocGenerator();
    doc.setLocation( location );
    doc.setCompiler( compiler );
    return doc;
  }

  private Compiler compiler_;
  private String location_ = "";

}
