package com.sap.xscript.compiler;

abstract class XmlNode {

  /**
   * Meant to return one of the TYPE_ constants below. They are distinct values from 1 to 4, so
   * code that branches on the result must cover each kind declared here.
   */
  public abstract int getType();

  /**
   * A comment node.
   *
   * <p>Comments consist of a delimiter token "{@code <!--}" followed by zero or more characters, followed
   * by a delimiter token "{@code -->}". Comments must not contain the substring "{@code --}".</p>
   */
  public static final int TYPE_COMMENT = 1;

  /**
   * An element node.
   *
   * <p>Elements consist of a start tag, some nodes as content and the corresponding end tag.</p>
   */
  public static final int TYPE_ELEMENT = 2;

  /**
   * A text node.
   *
   * <p>Text nodes consist of zero or more characters. Text may contain markup characters and may contain
   * CDATA sections ("{@code <![CDATA[ ... ]]>}").</p>
   */
  public static final int TYPE_TEXT = 3;

  /**
   * A processing instruction node.
   *
   * <p>A processing instruction consists of a delimiter token "{@code <?}" followed by a target name
   * (identifier), optionally followed by some characters, optionally followed by the delimiter token
   * "{@code ?>}".</p>
   */
  public static final int TYPE_PROCESSING_INSTRUCTION = 4;

}
