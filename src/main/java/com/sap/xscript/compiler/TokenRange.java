/*
 * Holds a mutable half-open span [from, to) of token indices that TokenList's parsing helpers use
 * as a cursor. Parsing moves from forward as tokens are consumed, and to marks where scanning
 * stops.
 */
package com.sap.xscript.compiler;

public class TokenRange {

  private int from_ = 0;
  private int to_ = 0;

  public com.sap.xscript.compiler.TokenRange copy() {
    return com.sap.xscript.compiler.TokenRange.newRange(this.getFrom(), this.getTo());
  }

  public final int getFrom() {
    return this.from_;
  }

  public final int getTo() {
    return this.to_;
  }

  /**
   * True once from reaches or passes to.
   */
  public boolean isEmpty() {
    return this.getFrom() >= this.getTo();
  }

  public void moveNext() {
    this.setFrom(this.getFrom() + 1);
  }

  public final void setFrom(int value) {
    this.from_ = value;
  }

  public final void setTo(int value) {
    this.to_ = value;
  }

  /**
   * Formats the range as "from:to", for example "3:7".
   */
  public String toString() {
    return com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.IntFunction.toString(this.getFrom()), ":"), com.sap.xscript.core.IntFunction.toString(this.getTo()));
  }

  private static com.sap.xscript.compiler.TokenRange newRange(int from, int to) {
    com.sap.xscript.compiler.TokenRange x = new com.sap.xscript.compiler.TokenRange();
    x.setFrom(from);
    x.setTo(to);
    return x;
  }

}
