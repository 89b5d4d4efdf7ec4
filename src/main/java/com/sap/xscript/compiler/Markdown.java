/*
 * Converts Markdown to HTML through the commonmark parser and HTML renderer. It then trims
 * surrounding whitespace and strips one trailing closing paragraph tag while keeping the opening
 * one, so 'a *b*' becomes '<p>a <em>b</em>'.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.StringFunction;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Markdown
{

  static public String toHtml(String text)
  {
    String result = text;

    Parser parser = Parser.builder().build();
    Node document = parser.parse(text);
    HtmlRenderer renderer = HtmlRenderer.builder().build();
    result = renderer.render(document);
    result = StringFunction.trim(result);
    // The renderer wraps text in <p> tags; drop the trailing closing tag.
    if (StringFunction.endsWith(result, "</p>"))
    {
      result = StringFunction.slice(result, 0, -4);
    }

    return result;
  }

}
