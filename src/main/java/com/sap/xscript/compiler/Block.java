package com.sap.xscript.compiler;

/**
 * A statement that writes its statements inside begin/end, with an optional leading comment.
 */
public class Block extends Statement {
  /**
   * The optional comment written before the block.
   */
  public final String getComment() {
    return comment_;
  }


  /**
   * If true, the block will be compiled into a Swift plain block.
   */
  public final boolean getPlainBlock() {
    return plainBlock_;
  }


  /**
   * The token range of the block.
   */
  public final TokenRange getRange() {
    return range_;
  }


  /**
   * The statements of the block.
   */
  public final StatementList getStatements() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "statements", statements_);
  }


  /**
   * The optional comment written before the block.
   */
  public final void setComment(String value) {
    comment_ = value;
  }


  /**
   * If true, the block will be compiled into a Swift plain block.
   */
  public final void setPlainBlock(boolean value) {
    plainBlock_ = value;
  }


  /**
   * The token range of the block.
   */
  public final void setRange(TokenRange value) {
    range_ = value;
  }


  /**
   * The statements of the block.
   */
  public final void setStatements(StatementList value) {
    statements_ = value;
  }


  @Override
  public void write(CodeWriter code) {
    boolean swift = getCompiler().getGenerateSwift();
    String comment = getComment();
    if (comment != null) {
      // The comment is written as a separate statement before the block, using this block as its
      // context.
      Statement commentStatement = newComment(comment).withContext(this);
      commentStatement.write(code);
    }

    // A bare brace block in Swift would be parsed as a closure, so plain blocks are opened with
    // "do".
    if (swift && getPlainBlock()) {
      code.writeln("do");
    }

    code.begin();
    StatementList statements = getStatements();
    int n = statements.length();
    for (int i = 0; i < n; ++i) {
      Statement s = statements.get(i);
      s.write(code);

      // In Swift output, a semicolon is written between a plain block or for loop and a following
      // while statement, which keeps the while as a separate statement.
      if (swift && i + 1 < n && (
          s instanceof Block && Any_as_compiler_Block.cast(s).getPlainBlock() ||
          s instanceof ForStatement ||
          s instanceof ForOfStatement)) {
        Statement next = statements.get(i + 1);
        if (next instanceof WhileStatement)
          code.writeln(";");
      }

    }

    code.end();
  }


  /**
   * An empty block writes nothing. A single break, continue or return is written without braces.
   * Anything else is written as a full block.
   */
  @Override
  public void writeCollapse(CodeWriter code) {
    StatementList statements = getStatements();
    int n = statements.length();
    if (n == 0)
      return;

    if (n == 1) {
      Statement s = statements.get(0);
      if (s instanceof BreakStatement ||
          s instanceof ContinueStatement ||
          s instanceof ReturnStatement) {
        s.write(code);
        return;
      }

    }

    write(code);
  }


  private String comment_;
  private boolean plainBlock_ = false;
  private StatementList statements_;
  private TokenRange range_;

  private static CommentStatement newComment(String text) {
    CommentStatement result = new CommentStatement();
    result.setText(text);
    return result;
  }


}
