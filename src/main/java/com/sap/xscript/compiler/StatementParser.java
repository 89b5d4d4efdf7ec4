/*
 * Turns a token list into statement trees for a scripting compiler. parseAllInRange first checks
 * for missing semicolons, then calls parseOneInRange repeatedly; that method looks at the first
 * token and hands off to a block, comment, verbatim, label, keyword or expression parser, finding
 * keywords through a static map built by getKeywords. These parsers share a mutable TokenRange: on
 * entry its from marks the statement's first token, and they set its to just past the statement so
 * the caller can go on from there. Local scopes live on the compiler's stack, where blocks, for
 * loops, for-of loops, catch clauses and null-narrowing if branches push a frame, declare
 * variables and pop it after the body. Expressions go to a fresh ValueParser, and errors are
 * reported through the compiler.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

/**
 * Each instance holds only a compiler reference, and the keyword map is static and shared.
 * setCompiler must be called before any parse or check method, because each of them starts with
 * getCompiler. The parse methods follow one contract: on entry range.from indexes the statement's
 * first token, and on return range.to is one past the last token the statement used.
 */
public class StatementParser extends Object {
    //-------------------------------------------------------------------------
    // Statement keywords
    //-------------------------------------------------------------------------
    static final public int BREAK = 1;
    /**
     * These codes are stored in the keyword map and matched by the switch in parseOneInRange. A
     * word that is not in the map gets code 0, which falls to the default branch and is parsed as
     * an expression.
     */
    static final public int CASE = 2;
    static final public int CATCH = 3;
    static final public int CONTINUE = 4;
    static final public int DEFAULT = 5;
    static final public int DO = 6;
    static final public int ELSE = 7;
    static final public int FINALLY = 8;
    static final public int FOR = 9;
    static final public int IF = 10;
    static final public int LET = 11;
    static final public int RETURN = 12;
    static final public int SWITCH = 13;
    static final public int THROW = 14;
    static final public int TRY = 15;
    static final public int WHILE = 16;
    
    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public StatementParser() {
    }
    
    //-------------------------------------------------------------------------
    // Class methods
    //-------------------------------------------------------------------------
    static public KeywordMap getKeywords() {
        // Builds the map that parseOneInRange and checkSemicolonErrors consult. Only words added
        // here count as statement keywords in those two methods, so a word left out is treated
        // there as an ordinary name.
        KeywordMap r = new KeywordMap();
        r.set("break", StatementParser.BREAK);
        r.set("case", StatementParser.CASE);
        r.set("catch", StatementParser.CATCH);
        r.set("continue", StatementParser.CONTINUE);
        r.set("default", StatementParser.DEFAULT);
        r.set("do", StatementParser.DO);
        r.set("finally", StatementParser.FINALLY);
        r.set("for", StatementParser.FOR);
        r.set("if", StatementParser.IF);
        r.set("let", StatementParser.LET);
        r.set("return", StatementParser.RETURN);
        r.set("switch", StatementParser.SWITCH);
        r.set("throw", StatementParser.THROW);
        r.set("try", StatementParser.TRY);
        r.set("var", StatementParser.LET);  // note: "var" is also LET
        r.set("while", StatementParser.WHILE);
        return r;
    }
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------
    /**
     * Checks if the last statement in a case is an allowed statement.
     * 
     * @param block  Block to check
     * @param location  Location
     */
    public void checkLastInCase(final Block block, Location location) {
        Compiler compiler = getCompiler();
        StatementList statements = block.getStatements();
        
        //
        // Requires break, continue, return, or throw statement as last statement
        //
        int n = statements.length();
        // An empty case block has n == 0 and keeps ok false, so it is reported too. For example,
        // 'case 1:' followed directly by 'default:' gives an empty block and this error.
        boolean ok = false;
        if (n > 0) {
            // Only the final statement counts. A break earlier in the block does not satisfy the
            // rule, and a final nested Block, if or label statement is rejected even when a break
            // sits inside it, because only these four statement classes pass.
            Statement s = statements.last();
            ok = (
                s instanceof BreakStatement || s instanceof ContinueStatement || 
                s instanceof ReturnStatement || s instanceof ThrowStatement
            );
        }
        if (!ok) {
            compiler.syntaxError(compiler.getErrorMessages().badLastInCase(), location);
        }
    }
    
    /**
     * Checks for a likely missing semicolon.
     * 
     * @param tokens  Token list
     * @param &range  Range where to look for missing semicolons
     */
    public void checkSemicolonErrors(TokenList tokens, TokenRange range) {
        // Scans the tokens after the first one in the range, because the first has no predecessor
        // to test. It reports a statement keyword whose previous token cannot end a statement.
        // Headers of if, for and while are jumped over, as is a '[' directly followed by 'for', so
        // the keywords inside them are not checked.
        Compiler compiler = getCompiler();
        int from = range.getFrom();
        int to = range.getTo();
        for (int i = from + 1; i < to; i++) {
            Token token = tokens.get(i);
            if (token.isName()) {
                // Only name tokens found in the static keyword map are checked. The code itself is
                // used only for being non-null.
                Integer k = StatementParser.getKeywordMap().get(token.getText());
                if (k != null) {
                    Token prev = tokens.get(i - 1);
                    boolean ok = false;
                    
                    // Special case: "let" directly after "for ("
                    if (!ok && token.isKeyword("let") && prev.isSymbol("(") && i-2 >= from && tokens.get(i-2).isKeyword("for")) {
                        ok = true;
                    }
                    
                    // Special case: "if" within a "catch (...) { }" statement
                    if (!ok && token.isKeyword("if") && prev.isName() && i-3 >= from && tokens.get(i-2).isSymbol("(") && tokens.get(i-3).isKeyword("catch")) {
                        ok = true;
                    }
                    
                    // Special case: "if" after "else"
                    if (!ok && token.isKeyword("if") && prev.isKeyword("else")) {
                        ok = true;
                    }
                    
                    // Statement keyword after "else" or "do"
                    if (!ok && prev.isKeyword("else")) ok = true;
                    if (!ok && prev.isKeyword("do")) ok = true;
                    
                    // Statement keyword after label ":"
                    if (!ok && prev.isSymbol(":")) ok = true;
                    
                    // Otherwise the previous token must end a statement or block
                    if (!ok && !prev.isSymbol(";") && !prev.isSymbol("{") && !prev.isSymbol("}") && !prev.isComment() && !prev.isVerbatim()) {
                        compiler.syntaxError(compiler.getErrorMessages().missingSemicolonBefore(token.getText()), token.getLocation());
                    }
                }
            }
            else if (token.isSymbol("[") && i+1 < to && tokens.get(i+1).isKeyword("for")) {
                //
                // "[" followed by "for": skip to the matching bracket token
                //
                i = tokens.findMatching(i, to);
            }
            else if (token.isSymbol("(") && i-1 >= from) {
                //
                // Parenthesized header of an "if", "while" or "for" statement:
                // skip past the matching paren token
                //
                Token prevToken = tokens.get(i-1);
                // Example: for 'if ( a ) return ;' with '(' at index 1, findMatching gives 3 and i
                // becomes 4. The loop's i++ then moves to 5, so the header and the token right
                // after it, here 'return', are both skipped.
                if (prevToken.isKeyword("if") || prevToken.isKeyword("for") || prevToken.isKeyword("while")) {
                    i = tokens.findMatching(i, to) + 1;
                }
            }
        }
    }
    
    /**
     * Reports a layout error if a token is on the same line as the token before it.
     * 
     * @param tokens  Token list
     * @param index  Index of the token to check
     */
    public void checkStartsNewLine(TokenList tokens, int index) {
        // Needs index >= 1, because the token before index is read. Tokens whose locations name
        // different files are not compared with each other.
        Token token = tokens.get(index);
        Token prev = tokens.get(index-1);
        if (StringOperator.equal(token.getLocation().getFile(), prev.getLocation().getFile())) {
            if (token.getLocation().getLine() == prev.getLocation().getLine()) {
                Compiler compiler = getCompiler();
                // Uses the continuing variant of the layout error, which takes the offending
                // token's text and its location.
                compiler.layoutErrorCanContinue(compiler.getErrorMessages().layoutErrorShouldStartNewLine(token.getText()), token.getLocation());
            }
        }
    }
    
    /**
     * Finds the end of the statement following an "else" keyword.
     * Consumes the terminating semicolon if needed.
     * 
     * @param tokens  Token list
     * @param &range  Where to parse (starts after the "else" keyword)
     * @return The token index of the token following the statement
     */
    public int endOfElse(TokenList tokens, TokenRange range) {
        // Only measures: it returns the index just past the else branch without building
        // statements. parseIf calls it before narrowing so that variable references can be
        // searched within a bounded else range.
        Token start = tokens.get(range.getFrom());
        Compiler compiler = getCompiler();
        if (start.isSymbol("{")) {
            //
            // Block
            //
            return tokens.findMatching(range.getFrom(), range.getTo()) + 1;
        }
        else if (start.isKeyword("if")) {
            //
            // Nested if, possibly with its own else:
            //    if (<test>) statement [else statement]
            //
            TokenRange ifRange = range.copy();
            // ifRange is a copy, so the caller's range is left unchanged. moveNext steps over the
            // 'if' keyword before the left paren is expected.
            ifRange.moveNext();
            tokens.expectLeftParen(ifRange);
            int endTest = tokens.findRightParen(ifRange);
            Token rpToken = tokens.get(ifRange.getFrom() - 1);
            TokenRange thenRange = StatementParser.newTokenRange(endTest + 1, ifRange.getTo());
            // An if with nothing after its test is reported at the rpToken location.
            if (thenRange.isEmpty()) {
                compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(rpToken.getText()), rpToken.getLocation());
            }
            int endThen = endOfThen(tokens, thenRange);
            // This recursion handles else-if chains. For 'if (a) x; else if (b) y; else z;' the
            // outer call lands here with 'if (b)'. endOfThen returns the index after 'y;', 'else'
            // is found there, and the recursion measures 'z;'. With no else, the end of the then
            // part is the end.
            if (endThen < ifRange.getTo() && tokens.get(endThen).isKeyword("else")) {
                TokenRange elseRange = StatementParser.newTokenRange(endThen + 1, ifRange.getTo());
                return endOfElse(tokens, elseRange);
            }
            return endThen;
        }
        else {
            //
            // Single statement
            //
            int semiPos = tokens.endStatement(range, "else", start);
            for (int i = range.getFrom(); i < semiPos; i++) {
                Token token = tokens.get(i);
                // A '{' right after '(' is accepted. Any other '{' inside a single-statement else
                // is reported as ifElseRequiresBlock at the statement's first token. The read of
                // i-1 never leaves the range because the first token is never '{' in this branch.
                if (token.isSymbol("{") && !tokens.get(i-1).isSymbol("(")) {
                    compiler.syntaxError(compiler.getErrorMessages().ifElseRequiresBlock(), start.getLocation());
                }
            }
            // The +1 consumes the semicolon, so the result indexes the token after the statement,
            // which the caller tests for 'else'.
            return semiPos + 1;
        }
    }
    
    /**
     * Finds the end of the "then" statement of an if statement.
     * Consumes the terminating semicolon if needed.
     * 
     * @param tokens  Token list
     * @param &range  Where to parse (starts after the test's right paren)
     * @return The token index of the token following the statement
     */
    public int endOfThen(TokenList tokens, TokenRange range) {
        Token start = tokens.get(range.getFrom());
        Compiler compiler = getCompiler();
        // Same as endOfElse except that a leading 'if' gets no special case and is measured as a
        // single statement up to its semicolon.
        if (start.isSymbol("{")) {
            //
            // Block
            //
            return tokens.findMatching(range.getFrom(), range.getTo()) + 1;
        }
        else {
            //
            // Single statement
            //
            int semiPos = tokens.endStatement(range, "then", start);
            for (int i = range.getFrom(); i < semiPos; i++) {
                Token token = tokens.get(i);
                // Same brace rule as in endOfElse, reported as ifThenRequiresBlock.
                if (token.isSymbol("{") && !tokens.get(i-1).isSymbol("(")) {
                    compiler.syntaxError(compiler.getErrorMessages().ifThenRequiresBlock(), start.getLocation());
                }
            }
            return semiPos + 1;
        }
    }
    
    /**
     * Every method here that reports errors gets the compiler through this accessor. The accessor
     * passes the field to CheckProperty.isDefined under the name 'compiler'.
     */
    public final Compiler getCompiler() {
        return CheckProperty.isDefined(this, "compiler", this.compiler_);
    }
    
    /**
     * The map is static, so all parser instances share it, and setKeywordMap replaces it for every
     * instance.
     */
    static public KeywordMap getKeywordMap() {
        return StatementParser.keywordMap_;
    }
    
    /**
     * Parses the complete statements in a token range.
     * 
     * @param tokens  Token list
     * @return Statement list
     */
    public StatementList parseAll(final TokenList tokens) {
        // Covers the whole list as the range [0, length).
        return parseAllInRange(tokens, StatementParser.newTokenRange(0, tokens.length()));
    }
    
    /**
     * Parses the complete statements in a token range.
     * 
     * @param tokens  Token list
     * @param &range  Where to parse (usually all tokens included)
     * @return Statement list
     */
    public StatementList parseAllInRange(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // With code completion, a name ending in "." that is the last token,
        // or is followed by a token on a later line, is terminated by an
        // inserted ";" token so that the incomplete statement can be parsed.
        // The range is then reset to cover the new token list.
        // 
        if (compiler.getCodeCompletion()) {
            // Only the first qualifying name ending in '.' is rewritten, because both branches
            // below break out of the loop.
            int i = range.getFrom();
            int j = range.getTo();
            for (; i < j; i++) {
                Token token = tokens.get(i);
                if (token.isName() && StringFunction.endsWith(token.getText(), ".")) {
                    if (i+1 >= j) {
                        // Last-token case: the tokens from range.from to the end form a new list,
                        // and a ';' token at the name's location is appended. Example: 'a = x.' as
                        // the whole range becomes 'a = x. ;'.
                        tokens = tokens.slice(range.getFrom(), j).withCompiler(compiler);
                        tokens.add(StatementParser.newToken(token.getLocation(), ";", 9));
                        range.setFrom(0);
                        range.setTo(tokens.length());
                        break;
                    }
                    Token next = tokens.get(i+1);
                    // A name followed by a token on a later line is treated as unfinished. The
                    // list is rebuilt from the tokens up to and including the name, then a ';' at
                    // the next token's location, then the rest. Example: 'x.' on one line and 'y (
                    // ) ;' on the next become 'x. ; y ( ) ;'.
                    if (next.getLocation().getLine() > token.getLocation().getLine()) {
                        TokenList saveTokens = tokens;
                        tokens = saveTokens.slice(range.getFrom(), i+1).withCompiler(compiler);
                        tokens.add(StatementParser.newToken(next.getLocation(), ";", 9));
                        tokens.addAll(saveTokens.slice(i+1, j));
                        // From here on, the local tokens refers to the rebuilt list and the range
                        // is reset to cover all of it. The range object belongs to the caller, so
                        // its bounds change too.
                        range.setFrom(0);
                        range.setTo(tokens.length());
                        break;
                    }
                }
            }
        }
        
        //
        // Report statement keywords that are not preceded by a semicolon.
        // 
        checkSemicolonErrors(tokens, range);
        
        //
        // Parse all statements in the range.
        //
        StatementList statements = new StatementList();
        // The semicolon check above runs once over the whole range before any statement is parsed.
        // Each statement parser then narrows range.to to the end of its statement, and saveTo
        // keeps the outer end so it can be restored for the next one.
        final int saveTo = range.getTo();
        while (range.getFrom() < range.getTo()) {
            // The parser must leave range.to greater than range.from. If it left them equal, from
            // would not advance and this loop would not end.
            Statement s = parseOneInRange(tokens, range);
            
            //
            // Mark plain blocks
            //
            s.markPlainIfBlock();
            
            //
            // Add statement
            //
            statements.add(s);
            
            //
            // Skip to the next statement
            //
            range.setFrom(range.getTo());
            // When the loop ends, range.from equals saveTo and to is still saveTo, so the caller's
            // range comes back empty with its end unchanged.
            range.setTo(saveTo);
        }
        return statements;
    }
    
    /**
     * Parses a block statement enclosed in braces.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be an 
     *   opening left brace "{" token)
     * @return Parsed block statement
     */
    public Block parseBlock(TokenList tokens, TokenRange range) {
        // A stack frame is pushed before the body and popped after it, so variables declared in
        // the block are visible only inside it.
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        compiler.getStack().pushFrame();
        // endBlock is the index of the closing brace. range.to becomes one past it, so the caller
        // resumes after '}', and inner excludes both braces.
        int endBlock = tokens.endBlock(range);
        range.setTo(endBlock + 1);
        TokenRange inner = StatementParser.newTokenRange(range.getFrom() + 1, endBlock);
        // The block keeps inner as its range. After parsing, inner.to is still endBlock, which
        // parseTry reads to find where a try, catch or finally block ends.
        Block block = StatementParser.newBlock(inner, start.getLocation(), this.parseAllInRange(tokens, inner), compiler);
        compiler.getStack().popFrame();
        return block;
    }
    
    /**
     * Parses a break statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *   "break" keyword token)
     * @return Parsed break statement
     */
    public Statement parseBreak(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // Grammar: break [NAME] ;
        //
        Token start = tokens.get(range.getFrom());
        // endStatement locates the ';'. With 'break' at index 0: 'break ;' gives semiPos 1, so no
        // label; 'break outer ;' gives 2 with a name at 1, so a label; 'break a b ;' or 'break 3
        // ;' reaches the error branch.
        int semiPos = tokens.endStatement(range, start.getText(), start);
        if (semiPos == range.getFrom() + 1) {
            //
            // no label
            //
            range.setTo(semiPos + 1);
            return StatementParser.newBreakStatement(start.getLocation(), compiler);
        }
        else if (semiPos == range.getFrom() + 2 && tokens.get(range.getFrom() + 1).isName()) {
            //
            // Label
            //
            String label = tokens.get(range.getFrom() + 1).getText();
            range.setTo(semiPos + 1);
            return StatementParser.newBreakStatement(start.getLocation(), label, compiler);
        }
        else {
            //
            // Syntax error
            //
            compiler.syntaxError(compiler.getErrorMessages().expectedLabel(), tokens.get(range.getFrom() + 1).getLocation());
            // If syntaxError returns, this throw still ends the method, so no statement is built
            // for a malformed break.
            throw new UndefinedException();
        }
    }
    
    /**
     * Parses a comment statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be
     *    a comment token
     * @return Statement result
     */
    public Statement parseComment(TokenList tokens, TokenRange range) {
        // A comment is exactly one token, and range.to is set one past it.
        Token start = tokens.get(range.getFrom());
        range.setTo(range.getFrom() + 1);
        return StatementParser.newCommentStatement(start.getText());
    }
    
    /**
     * Parses a continue statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *   "continue" keyword token)
     * @return Parsed continue statement
     */
    public Statement parseContinue(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        
        //
        // Grammar: continue [NAME] ;
        //
        int semiPos = tokens.endStatement(range, start.getText(), start);
        // Same token counting as parseBreak. semiPos one past 'continue' means no label, two past
        // with a name token means a label, and anything else is an error at the token after the
        // keyword.
        if (semiPos == range.getFrom() + 1) {
            //
            // no label
            //
            range.setTo(semiPos + 1);
            return StatementParser.newContinueStatement(start.getLocation(), compiler);
        }
        else if (semiPos == range.getFrom() + 2 && tokens.get(range.getFrom() + 1).isName()) {
            //
            // Label
            //
            String label = tokens.get(range.getFrom() + 1).getText();
            range.setTo(semiPos + 1);
            return StatementParser.newContinueStatement(start.getLocation(), label, compiler);
        }
        else {
            //
            // Syntax error
            //
            compiler.syntaxError(compiler.getErrorMessages().expectedLabel(), tokens.get(range.getFrom() + 1).getLocation());
            throw new UndefinedException();
        }
    }
    
    /**
     * Parses a do-while statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *   "do" keyword token)
     * @return Parsed do statement
     */
    public Statement parseDo(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        Location location = start.getLocation();
        
        //
        // Grammar:  do <<statement>> while ( <<booleanExpr>> ) ;
        //
        tokens.expectKeyword(range, "do");
        // expectKeyword has moved range.from past 'do', so this tests whether any token follows
        // it.
        if (range.isEmpty()) {
            compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(start.getText()), location);
        }
        // The body is parsed on a copy because parsing rewrites its to, and that to then gives the
        // index where 'while' must start.
        TokenRange bodyRange = range.copy();
        Statement body = parseOneInRangeNoComment(tokens, bodyRange);
        range.setFrom(bodyRange.getTo());
        tokens.expectKeywordWithSpace(range, "while");
        // range.from is now past 'while', so from - 1 is the while token itself. It must not share
        // a line with the body's last token, so '} while' on one line is reported.
        checkStartsNewLine(tokens, range.getFrom() - 1);   // check "while" starts on new line
        tokens.expectLeftParen(range);
        int endTest = tokens.findRightParen(range);
        Value test = this.valueParser().parseBooleanCheckThrows(tokens, range.getFrom(), endTest);
        // Read immediately after the test is parsed, and passed negated to the statement's
        // no-throws setting.
        boolean testThrows = compiler.getSomeExpressionThrows();
        range.setFrom(endTest);
        tokens.expectRightParen(range);
        tokens.expectSemicolon(range);
        // expectSemicolon left from just past ';'. Setting to to the same index marks the
        // statement's end for the caller.
        range.setTo(range.getFrom());
        return StatementParser.newDoWhileStatement(test, !testThrows, start.getLocation(), compiler, body);
    }
    
    /**
     * Parses a for statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a 
     *    "for" keyword token)
     * @return Parsed for statement
     */
    public Statement parseFor(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // Check for the "for-of" syntax:
        //    for (let x of y) ...
        //
        //    for (            <--- left paren
        //    let              <--- keyword let
        //    name             <--- single name
        //       |[           <--- or array syntax
        //    of|in            <--- "of" or "in" keyword
        //
        Token start = tokens.get(range.getFrom());
        tokens.expectKeywordWithSpace(range, "for");
        int leftParen = range.getFrom();
        tokens.expectLeftParen(range);
        int rightParen = tokens.findRightParen(range);
        // The bound leftParen + 3 < rightParen keeps the three lookahead tokens inside the parens.
        // Example: 'for ( let x of xs )' with 'for' at 0 has leftParen 1 and rightParen 6, and
        // tokens let, x, of at 2, 3, 4, so it is a for-of. 'var' is accepted so that parseForOf
        // can report it, and '[' after let selects the destructuring form without looking further.
        if (leftParen + 3 < rightParen && 
            (tokens.get(leftParen + 1).isKeyword("let") || tokens.get(leftParen + 1).isKeyword("var")) &&
            (
                (tokens.get(leftParen + 2).isSymbol("[")) || 
                (tokens.get(leftParen + 2).isName() && (tokens.get(leftParen + 3).isKeyword("of") || tokens.get(leftParen + 3).isKeyword("in")))
            )) 
        {
            // Rewinds to the 'for' token, because parseForOf re-reads the whole header from the
            // keyword.
            range.setFrom(leftParen - 1);
            return parseForOf(tokens, range);
        }
        
        //
        // Grammar: for (<init statements> ; <test expr> ; <iteration expr>) <statement>
        //
        compiler.getStack().pushFrame();
        // The frame pushed above scopes the init variables to the loop. The first search starts at
        // '(' and finds the ';' that ends the init part; the second starts after it and finds the
        // ';' that ends the test. Example: 'for ( let i = 0 ; i < n ; i ++ )' with '(' at 1 gives
        // firstSemi 6, secondSemi 10 and rightParen 13.
        int firstSemi = tokens.endStatementNoNesting(StatementParser.newTokenRange(leftParen, rightParen), "for-init", start);
        int secondSemi = tokens.endStatementNoNesting(StatementParser.newTokenRange(firstSemi + 1, rightParen), "for-test", start);
        TokenRange initRange = StatementParser.newTokenRange(leftParen + 1, firstSemi + 1);
        // initRange ends at firstSemi + 1, so its ';' is included and parseAllInRange sees a
        // terminated statement. An empty init part, where firstSemi directly follows '(', yields
        // null.
        StatementList initStatements = (leftParen + 1 == firstSemi) ? null : this.parseAllInRange(tokens, initRange);
        // The test uses parseBoolean rather than the CheckThrows form, and no no-throws flag is
        // passed for the for statement. An empty test yields null.
        Value test = (firstSemi + 1 == secondSemi) ? null : this.valueParser().parseBoolean(tokens, firstSemi + 1, secondSemi);
        TokenRange iterRange = StatementParser.newTokenRange(secondSemi + 1, rightParen + 1);
        Token rpToken = tokens.get(rightParen);
        // The iteration part has no ';' of its own, so the ')' is given ';' text while it is
        // parsed. In the example above, the iteration range covers indexes 11 to 13 and parses as
        // the statement 'i ++ ;'.
        rpToken.setText(";");    // temporarily replace with semicolon
        StatementList iterStatements = (secondSemi + 1 == rightParen) ? null : this.parseAllInRange(tokens, iterRange);
        // The text is restored before the error below, which prints the token's text, so the
        // message names ')'.
        rpToken.setText(")");    // restore: ")"
        TokenRange bodyRange = StatementParser.newTokenRange(rightParen + 1, range.getTo());
        if (bodyRange.isEmpty()) {
            compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(rpToken.getText()), rpToken.getLocation());
        }
        // The body range runs from after ')' to the outer end. Parsing it sets bodyRange.to, which
        // becomes the for statement's end.
        Statement body = this.parseOneInRangeNoComment(tokens, bodyRange);
        range.setTo(bodyRange.getTo());
        compiler.getStack().popFrame();
        return StatementParser.newForStatement(test, initStatements, iterStatements, start.getLocation(), compiler, body);
    }
    
    /**
     * Parses a "for-of" statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a 
     *    "for" keyword token)
     * @return Parsed for-of statement
     */
    public Statement parseForOf(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        
        //
        // Stack frame
        //
        compiler.getStack().pushFrame();
        
        //
        // Grammar: for (
        //    let <name>|[<name1,<name2>,...] of|in <value> 
        // ) <statement>;
        //
        tokens.expectKeywordWithSpace(range, "for");
        // The frame pushed above holds the loop variables, which are declared only after the list
        // value is parsed. It is popped after the body.
        int leftParen = range.getFrom();
        tokens.expectLeftParen(range);
        int rightParen = tokens.findRightParen(range);
        // After findRightParen, the range is set back to the token after '(' so the binding can be
        // read from its start.
        range.setFrom(leftParen + 1);
        
        // Report "var" used instead of "let"
        boolean isVar = tokens.optionalSymbol(range, "var");
        // Using var in a for-of header is reported as a syntax error at the for token.
        if (isVar) {
            compiler.syntaxError(compiler.getErrorMessages().useLetInsteadOfVar(), start.getLocation());
        }
        
        tokens.expectKeywordWithSpace(range, "let");
        LocalVariableList bind = new LocalVariableList();
        boolean destructuring = false;
        
        //
        // Bind name(s)
        //
        if (tokens.optionalSymbol(range, "[")) {
            //
            // Sequence of names
            //
            destructuring = true;
            // Each name in '[a, b, c]' becomes a LocalVariable in source order, and that order is
            // later matched to the item class's properties.
            do {
                String name = tokens.expectName(range, "variable");
                // expectName has moved past the name, so from - 1 is its token, which gives the
                // variable its location.
                Token nameToken = tokens.get(range.getFrom() - 1);
                LocalVariable local = StatementParser.newLocalVariable(name, nameToken.getLocation(), compiler);
                bind.add(local);
            } while (tokens.optionalSymbol(range, ","));
            tokens.expectRightBracket(range);
        }
        else {
            //
            // Single name
            //
            String name = tokens.expectName(range, "variable");
            Token nameToken = tokens.get(range.getFrom() - 1);
            LocalVariable local = StatementParser.newLocalVariable(name, nameToken.getLocation(), compiler);
            bind.add(local);
        }
        
        // Report "in" used instead of "of"
        boolean isIn = tokens.optionalSymbol(range, "in");
        // Writing 'in' is reported as a syntax error at the for token, and the header then expects
        // 'of'.
        if (isIn) {
            compiler.syntaxError(compiler.getErrorMessages().useOfInsteadOfIn(), start.getLocation());
        }
        
        //
        // "of" keyword
        //
        tokens.expectKeywordWithSpace(range, "of");
        
        //
        // Value
        //
        int listPos = range.getFrom();
        // The list value runs from the token after 'of' up to ')'. listPos keeps its first token
        // for error locations.
        Value list = this.valueParser().parseCheckThrows(tokens, range.getFrom(), rightParen);
        // Read right after the list parse, and stored negated as the for-of statement's no-throws
        // flag.
        boolean listThrows = compiler.getSomeExpressionThrows();
        Token listToken = tokens.get(listPos);
        boolean indexable = list.getType().isIndexable();
        boolean iterable = list.getType().isIterable();
        // The type must be indexable or iterable. The check uses the list's type before any
        // defaultIterator substitution below.
        if (!indexable && !iterable) {
            compiler.syntaxError(compiler.getErrorMessages().valueIsNotIterable(list.getType().getName()), listToken.getLocation());
        }
        Type itemType = list.getType().getItemType();
        ClassType listClassType = list.getType().classType();
        ClassDef listClass = listClassType.getRequiredClassDefinition();
        
        //
        // If the list class has a parameterless "defaultIterator" function
        //    returning a class type, iterate over its result instead.
        //
        FunctionDef defaultIterator = listClass.findFunctionMustBe("defaultIterator", true, false);
        // When the list's class has a parameterless defaultIterator whose type is a class, the
        // loop iterates over the result of calling it. The item type and class type then come from
        // that result.
        if (defaultIterator != null && defaultIterator.getParameters().length() == 0 && defaultIterator.getType().isClass()) {
            list = list.invoke0(defaultIterator.getType(), defaultIterator.getName());
            itemType = list.getType().getItemType();
            listClassType = list.getType().classType();
        }
        
        if (destructuring) {
            //
            // Should be a class type with the same number of properties
            //
            if (!itemType.isClass()) {
                compiler.typeError(compiler.getErrorMessages().expectedClassType(itemType.getName()), listToken.getLocation());
            }
            // Bind all properties
            ClassType itemClassType = itemType.classType();
            ClassDef itemClass = itemClassType.getRequiredClassDefinition();
            PropertyDefList itemProps = itemClass.getAllProperties();
            int bindCount = bind.length();
            // Example: for an item class with properties (key, value) and 'let [k, v]', the counts
            // match, so k takes key's type and v takes value's type. Each is bound to its property
            // by position in getAllProperties.
            if (itemProps.length() != bindCount) {
                compiler.typeError(
                    compiler.getErrorMessages().expectedClassTypeWithPropertyCount(itemType.getName(), bindCount, itemProps.length()),
                    listToken.getLocation());
            }
            for (int i = 0; i < bindCount; i++) {
                LocalVariable local = bind.get(i);
                PropertyDef p = itemProps.get(i);
                local.setType(p.getType());
                local.setBindProperty(p);
            }
        }
        else {
            //
            // Single name
            //
            LocalVariable local = bind.get(0);
            // A single name takes the list's item type directly.
            local.setType(itemType);
        }
        
        //
        // Handle possible nullable list
        //
        if (list.getType().isNullable()) {
            String simpleXS = list.simpleXS();
            // simpleXS may be null, and then the placeholder '...' is used. That placeholder
            // contains '.', so it also selects iterationOverNullableLet below.
            String listRef = (simpleXS != null) ? NullableString.getValue(simpleXS) : "...";
            String itemRef = (destructuring) ? "[...]" : bind.get(0).getName();
            // A list reference containing '.', such as 'a.items', selects
            // iterationOverNullableLet, and a plain name selects iterationOverNullable. Either way
            // a nullable list is a syntax error.
            if (StringFunction.includes(listRef, ".")) {
                compiler.syntaxError(
                    compiler.getErrorMessages().iterationOverNullableLet(itemRef, listRef, list.getType().getName()),
                    listToken.getLocation()
                );
            }
            else {
                compiler.syntaxError(
                    compiler.getErrorMessages().iterationOverNullable(itemRef, listRef, list.getType().getName()),
                    listToken.getLocation()
                );
            }
        }
        
        //
        // Declare variables
        //
        int bindCount = bind.length();
        // Declaration happens after the list expression and its checks and before the body, so
        // only the body sees the loop variables.
        for (int index = 0; index < bindCount; index++) {
            LocalVariable local = bind.get(index);
            compiler.getStack().declare(local);
        }
        
        //
        // Body
        //
        Token rpToken = tokens.get(rightParen);
        TokenRange bodyRange = StatementParser.newTokenRange(rightParen + 1, range.getTo());
        if (bodyRange.isEmpty()) {
            compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(rpToken.getText()), rpToken.getLocation());
        }
        // Parsing the body sets bodyRange.to, which becomes the end of the for-of statement.
        Statement body = this.parseOneInRangeNoComment(tokens, bodyRange);
        range.setTo(bodyRange.getTo());
        
        compiler.getStack().popFrame();
        return StatementParser.newForOfStatement(bind, !listThrows, start.getLocation(), compiler, list, body);
    }
    
    /**
     * Parses an if statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a 
     *    "if" keyword token)
     * @return Parsed if statement
     */
    public Statement parseIf(TokenList tokens, TokenRange range) {
        Token start = tokens.get(range.getFrom());
        Compiler compiler = getCompiler();
        Location location = start.getLocation();
        Stack stack = compiler.getStack();
        
        //
        // Grammar:  if (<condition>) <statement1> [ else [if (<condition>)] <statement2> ] 
        //
        tokens.expectKeywordWithSpace(range, "if");
        tokens.expectLeftParen(range);
        // endTest is the index of the ')' that ends the condition.
        int endTest = tokens.findRightParen(range);
        Value test = this.valueParser().parseBooleanCheckThrows(tokens, range.getFrom(), endTest);
        // Read immediately after the condition is parsed. Its negation is the if statement's
        // no-throws flag.
        boolean testThrows = compiler.getSomeExpressionThrows();
        range.setFrom(endTest);
        tokens.expectRightParen(range);
        
        //
        // Determine end of "then" statements
        //
        Token rpToken = tokens.get(range.getFrom() - 1);
        TokenRange thenRange = StatementParser.newTokenRange(endTest + 1, range.getTo());
        if (thenRange.isEmpty()) {
            compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(rpToken.getText()), rpToken.getLocation());
        }
        // The then range is bounded before narrowing, so the reference and assignment scans below
        // see only the then branch and not the else branch or later statements.
        thenRange.setTo(this.endOfThen(tokens, thenRange));
        
        //
        // "then" statements
        //
        TypeMap instanceofMap = new TypeMap();
        // Each name returned by notNullWhenTrue is a candidate for redefinition in the then
        // branch. instanceofMap may receive a type per name, which is used below for a cast
        // instead of only dropping nullability.
        StringSet thenNotNull = CheckNullable.notNullWhenTrue(test, instanceofMap);
        StatementList addThenLets = new StatementList();
        if (thenNotNull.size() != 0) {
            // A frame is pushed only when there are candidates and popped under the same condition
            // after the then branch, so redefinitions shadow the outer variable only inside it.
            stack.pushFrame();
            StringList nameList = thenNotNull.values();
            int count = nameList.length();
            for (int index = 0; index < count; index++) {
                String varName = nameList.get(index);
                // A name is redefined only when the then branch refers to it and never assigns it.
                // An assigned variable keeps its original declaration.
                if (LocalVariable.isReferencedInRange(varName, tokens, thenRange) && !LocalVariable.isAssignedInRange(varName, tokens, thenRange)) {
                    LocalVariable oldVar = NullableObject.getValue(stack.lookupVariable(varName));
                    boolean isVirtual = false;
                    Value newValue = oldVar.notNullable();
                    Type instanceofType = instanceofMap.get(varName);
                    // With an instanceof type, the old variable is cast: typeCast for basic types
                    // and simpleCast otherwise. Without one, the new value is the old variable's
                    // non-nullable form.
                    if (instanceofType != null) {
                        newValue = oldVar;
                        if (instanceofType.isBasic()) {
                            newValue = newValue.typeCast(instanceofType);
                        }
                        else {
                            newValue = newValue.simpleCast(instanceofType);
                        }
                    }
                    else {
                        // The redefinition is virtual when the nullable and non-nullable types
                        // give the same target text. A virtual redefinition gets no let statement
                        // below.
                        isVirtual = StringOperator.equal(oldVar.getType().toTarget(compiler), oldVar.getType().notNullable().toTarget(compiler));
                    }
                    // The new variable keeps the old one's name and location and refers back to it
                    // through setValueOf.
                    LocalVariable newVar = StatementParser.newLocalVariable(oldVar, oldVar.xsName(), oldVar.getLocation(), isVirtual, compiler, newValue.getType(), newValue);
                    if (compiler.TRACE()) {
                        compiler.trace(CharBuffer.join4("Redefine variable (if-then): ", varName, " ==> ", newVar.getType().getName()));
                    }
                    stack.declare(newVar);
                    if (!newVar.isVirtual()) {
                        // The let takes the location of the test's right paren and is collected to
                        // go at the head of the then branch.
                        LetStatement letVar = StatementParser.newLetStatement(true, newVar, rpToken.getLocation(), compiler);
                        addThenLets.add(letVar);
                    }
                }
            }
        }
        Statement whenTrue = this.parseOneInRangeNoComment(tokens, thenRange);
        // The lets go first. A Block body is flattened into the new block rather than nested, so a
        // braced then branch yields one block holding the lets followed by its own statements.
        if (addThenLets.length() != 0) {
            Block newBlock = StatementParser.newBlock(location, addThenLets, compiler);
            if (whenTrue instanceof Block) {
                Block whenTrueBlock = (Block)whenTrue;
                newBlock.getStatements().addAll(whenTrueBlock.getStatements());
            }
            else {
                newBlock.getStatements().add(whenTrue);
            }
            whenTrue = newBlock;
        }
        if (thenNotNull.size() != 0) {
            stack.popFrame();
        }
        
        //
        // "else" statements
        //
        if (thenRange.getTo() < range.getTo() && tokens.get(thenRange.getTo()).isKeyword("else")) {
            // thenRange.to indexes the token after the then branch. When that token is 'else' it
            // must start a new line, so '} else' on one line is reported as a layout error.
            this.checkStartsNewLine(tokens, thenRange.getTo()); // check "else" starts on new line
            Token elseToken = tokens.get(thenRange.getTo());
            TokenRange elseRange = StatementParser.newTokenRange(thenRange.getTo() + 1, range.getTo());
            if (elseRange.isEmpty()) {
                compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(elseToken.getText()), elseToken.getLocation());
            }
            // The else range is bounded the same way as the then range before its own narrowing
            // scan.
            elseRange.setTo(this.endOfElse(tokens, elseRange));
            // The else branch narrows names from notNullWhenFalse, with no instanceof cast.
            // Otherwise it follows the then branch: reference without assignment, virtual when
            // both target texts match, and otherwise a let at the right paren.
            StringSet elseNotNull = CheckNullable.notNullWhenFalse(test);
            StatementList addElseLets = new StatementList();
            if (elseNotNull.size() != 0) {
                stack.pushFrame();
                StringList nameList = elseNotNull.values();
                int count = nameList.length();
                for (int index = 0; index < count; index++) {
                    String varName = nameList.get(index);
                    if (LocalVariable.isReferencedInRange(varName, tokens, elseRange) && !LocalVariable.isAssignedInRange(varName, tokens, elseRange)) {
                        LocalVariable oldVar = NullableObject.getValue(stack.lookupVariable(varName));
                        LocalVariable newVar = StatementParser.newLocalVariable(oldVar, oldVar.xsName(), oldVar.getLocation(), 
                            StringOperator.equal(oldVar.getType().toTarget(compiler), oldVar.getType().notNullable().toTarget(compiler)), 
                            compiler, oldVar.getType().notNullable(), oldVar.notNullable()
                            );
                        if (compiler.TRACE()) {
                            compiler.trace(CharBuffer.join4("Redefine variable (if-else): ", varName, " ==> ", newVar.getType().getName()));
                        }
                        stack.declare(newVar);
                        if (!newVar.isVirtual()) {
                            LetStatement letVar = StatementParser.newLetStatement(true, newVar, rpToken.getLocation(), compiler);
                            addElseLets.add(letVar);
                        }
                    }
                }
            }
            Statement whenFalse = this.parseOneInRangeNoComment(tokens, elseRange);
            if (addElseLets.length() != 0) {
                Block newBlock = StatementParser.newBlock(location, addElseLets, compiler);
                if (whenFalse instanceof Block) {
                    Block whenFalseBlock = (Block)whenFalse;
                    newBlock.getStatements().addAll(whenFalseBlock.getStatements());
                }
                else {
                    newBlock.getStatements().add(whenFalse);
                }
                whenFalse = newBlock;
            }
            if (elseNotNull.size() != 0) {
                stack.popFrame();
            }
            // The whole if statement ends where its else branch ends, and without an else it ends
            // after the then branch.
            range.setTo(elseRange.getTo());
            return StatementParser.newIfStatement(test, whenFalse, !testThrows, location, whenTrue, compiler);
        }
        else {
            range.setTo(thenRange.getTo());
            return StatementParser.newIfStatement(test, !testThrows, location, whenTrue, compiler);
        }
    }
    
    /**
     * Parses a labeled statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *   name token)
     * @return Parsed label statement
     */
    public Statement parseLabel(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // Grammar: NAME ':' <statement>
        //
        Token start = tokens.get(range.getFrom());
        // Reached only when parseOneInRange saw a name followed by ':'. After the colon, the body
        // is parsed on the same range, so the body's end becomes the label statement's end.
        String label = tokens.expectName(range, "label");
        tokens.expectColon(range);
        Statement body = this.parseOneInRangeNoComment(tokens, range);
        return StatementParser.newLabelStatement(start.getLocation(), label, compiler, body);
    }
    
    /**
     * Parses a let or var statement in one of these forms:
     * 
     * let NAME = VALUE ;
     * let NAME = VALUE , NAME = VALUE , ... ;
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be the
     *    "let" keyword token)
     * @return Parsed statement
     */
    public Statement parseLet(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        if (start.isKeyword("var")) {
            compiler.syntaxError(compiler.getErrorMessages().useLetInsteadOfVar(), start.getLocation());
        }
        LetStatement firstLet = null;
        LetStatement lastLet = null;
        // Index of the ';' that ends the whole declaration. Each declarator spans from a name up
        // to the next ',' or this ';'.
        int semiPos = tokens.endStatement(range, start.getText(), start);      // token ";"
        int namePos = range.getFrom() + 1;                      // skip "let" or "var" keyword
        while (true) {
            Token prevToken = tokens.get(namePos - 1);          // token before: "let", "var" or ","
            // Example: 'let a = 1 , b = 2 ;' with let at 0 has semiPos 8. The first pass has
            // namePos 1, nextPos 4 and the value at index 3. The second pass has namePos 5 and
            // nextPos 8, which reaches semiPos and ends the loop.
            int nextPos = tokens.findComma(namePos, semiPos);   // token ","
            // namePos == nextPos means a ',' or ';' stands where a name was expected, as in 'let a
            // = 1 , ;'.
            if (namePos == nextPos) {
                compiler.syntaxError(compiler.getErrorMessages().missingVariableName(), prevToken.getLocation());
            }
            Token nameToken = tokens.get(namePos);              // name
            // A name containing '.' is rejected, so a member access cannot be declared as a local.
            if (!nameToken.isName() || StringFunction.indexOf(nameToken.getText(), ".") != -1) {
                compiler.syntaxError(compiler.getErrorMessages().illegalVariableName(nameToken.getText()), nameToken.getLocation());
            }
            String name = nameToken.getText();
            int equalPos = namePos + 1;                         // token "="
            // equalPos == nextPos covers 'let a ;' and 'let a , b = 1 ;', both missing '='.
            // equalPos + 1 == nextPos covers 'let a = ;', where no value follows.
            if (equalPos == nextPos) {
                compiler.syntaxError(compiler.getErrorMessages().missingInitialEqual(name), nameToken.getLocation());
            }
            Token equalToken = tokens.get(equalPos);
            if (!equalToken.isSymbol("=")) {
                compiler.syntaxError(compiler.getErrorMessages().missingInitialEqual(name), nameToken.getLocation());
            }
            if (equalPos + 1 == nextPos) {
                compiler.syntaxError(compiler.getErrorMessages().missingInitialValue(name), nameToken.getLocation());
            }
            Value value = this.valueParser().parseCheckThrows(tokens, equalPos + 1, nextPos);
            Type type = value.getType();
            // Only a null whose type is Type.NULL is rejected. A null value that carries another
            // type is accepted and gives the variable that type.
            if (value.isNull() && type == Type.NULL) {
                compiler.syntaxError(compiler.getErrorMessages().cannotAssignUntypedNull(), nameToken.getLocation());
            }
            LocalVariable local = StatementParser.newLocalVariable(name, nameToken.getLocation(), compiler, type, value);
            // A MakeVariable initializer marks the new variable as modified from the start.
            if (value instanceof MakeVariable) {
                local.isModified().setValue(true);
            }
            
            //
            // A void value cannot be assigned to a local variable
            //
            if (local.getType() == Type.VOID) {
                compiler.syntaxError(compiler.getErrorMessages().cannotAssignVoid(), nameToken.getLocation());
            }
            
            //
            // Let statement
            //
            boolean noThrows = !compiler.getSomeExpressionThrows();
            // Declared only after its own initializer is parsed, so the initializer cannot refer
            // to the new name. A later declarator in the same statement can refer to an earlier
            // one.
            compiler.getStack().declare(local);
            LetStatement nextLet = StatementParser.newLetStatement(noThrows, local, start.getLocation(), compiler);
            if (firstLet == null) {
                // first "let" or "var"
                firstLet = nextLet;
            }
            else {
                // next "let" or "var"
                NullableObject.getValue(lastLet).setNext(nextLet);
            }
            // Declarators are chained through setNext and only the first let is returned, so one
            // statement node stands for all of them.
            lastLet = nextLet;
            if (nextPos >= semiPos) {
                break;
            }
            else {
                // next loop
                namePos = nextPos + 1;
            }
        }
        range.setTo(semiPos + 1);   // +1 to consume trailing ";"
        return NullableObject.getValue(firstLet);
    }
    
    /**
     * Parses a single statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range
     * @return Parsed statement
     */
    public Statement parseOneInRange(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // Switch on keyword
        //
        int from = range.getFrom();
        // Checks run in a fixed order: empty statement, block, comment, verbatim, label, then
        // keyword dispatch, with the expression parser as the fallback.
        Token start = tokens.get(from);
        if (start.isSymbol(";")) {
            range.setTo(from + 1);
            return StatementParser.newEmptyStatement(start.getLocation(), compiler);
        }
        else if (start.isSymbol("{")) {
            return this.parseBlock(tokens, range);
        }
        else if (start.isComment()) {
            return parseComment(tokens, range);
        }
        else if (start.isVerbatim()) {
            return parseVerbatim(tokens, range);
        }
        int to = range.getTo();
        // from + 1 < to keeps the lookahead inside the range.
        if (from + 1 < to && tokens.get(from + 1).isSymbol(":") && start.isName()) {
            //
            // A name followed by ":" is taken as a label; this is checked
            // before looking up the token as a keyword.
            //
            return this.parseLabel(tokens, range);
        }
        Statement s = null;
        // Non-name tokens and names not in the map both get code 0, which reaches the default
        // branch.
        Integer k = (start.isName()) ? StatementParser.getKeywordMap().get(start.getText()) : null;
        if (k == null) {
            k = 0;
        }
        if (compiler.TRACE()) {
            if (!NullableInt.hasValue(k, 0)) {
                compiler.trace(CharBuffer.join2(CharBuffer.join4("Parsing statement: ", start.getText(), " (", ObjectFunction.toString(start.getLocation())), ")"));
            }
        }
        switch (NullableInt.getValue(k)) {
            // Statements:
            case StatementParser.BREAK:
                s = this.parseBreak(tokens, range);
                break;
            case StatementParser.CONTINUE:
                s = this.parseContinue(tokens, range);
                break;
            case StatementParser.DO:
                s = this.parseDo(tokens, range);
                break;
            case StatementParser.FOR:
                s = this.parseFor(tokens, range);
                break;
            case StatementParser.IF:
                s = this.parseIf(tokens, range);
                break;
            case StatementParser.LET:
                s = this.parseLet(tokens, range);
                break;
            case StatementParser.RETURN:
                s = this.parseReturn(tokens, range);
                break;
            case StatementParser.SWITCH:
                s = this.parseSwitch(tokens, range);
                break;
            case StatementParser.THROW:
                s = this.parseThrow(tokens, range);
                break;
            case StatementParser.TRY:
                s = this.parseTry(tokens, range);
                break;
            case StatementParser.WHILE:
                s = this.parseWhile(tokens, range);
                break;
            
            // Keywords that cannot start a statement:
            case StatementParser.CASE:
            case StatementParser.CATCH:
            case StatementParser.DEFAULT:
            case StatementParser.ELSE:
            case StatementParser.FINALLY:
                // The keyword is reported as unexpected at statement start. No statement is built
                // here, so s stays null.
                compiler.syntaxError(compiler.getErrorMessages().unexpectedToken(start.getText()), start.getLocation());
                break;
            
            // Default is a value, which itself might be an error
            default:
                // Any other token, including a name that is not a keyword, starts an expression
                // statement.
                s = this.parseValue(tokens, range);
                break;
        }
        return NullableObject.getValue(s);
    }
    
    /**
     * Parses a single statement and check that it is not a comment statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range
     * @return Parsed statement (where we report a syntax error for comments)
     */
    public Statement parseOneInRangeNoComment(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        // Used where a statement is required as a body. A comment there is reported, but the
        // comment statement is still returned.
        Statement statement = this.parseOneInRange(tokens, range);
        if (statement instanceof CommentStatement) {
            CommentStatement commentStatement = (CommentStatement)statement;
            compiler.syntaxError(compiler.getErrorMessages().commentNotAllowedHere(), commentStatement.getLocation());
        }
        return statement;
    }
    
    /**
     * Parses a return statement in one of these forms:
     * 
     * return ;
     * return EXPR ;
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *   "return" keyword token)
     * @return Parsed statement
     */
    public Statement parseReturn(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        // range.to is set before the keyword is consumed, so the test below compares against the
        // 'return' token's own index.
        int semiPos = tokens.endStatement(range, start.getText(), start);
        range.setTo(semiPos + 1);
        
        //
        // Check this is ok
        //
        PropertyDef currentProp = compiler.getStack().currentProperty();
        FunctionDef currentFunc = compiler.getStack().currentFunction();
        // 'return ;' has semiPos equal to from + 1. A bare return is an error inside a property or
        // a function with a non-void type.
        if (semiPos == range.getFrom() + 1) {
            //
            // Without return value
            //
            if (currentProp != null || (currentFunc != null && currentFunc.getType() != Type.VOID)) {
                compiler.syntaxError(compiler.getErrorMessages().missingReturnValue(), start.getLocation());
            }
            return StatementParser.newReturnStatement(start.getLocation(), compiler);
        }
        else {
            //
            // With return value
            //
            tokens.expectKeywordWithSpace(range, "return");
            // The keyword is now consumed, so the value parse starts after 'return'. A value is an
            // error when there is neither a current property nor a non-void current function.
            if (currentProp == null && (currentFunc == null || currentFunc.getType() == Type.VOID)) {
                compiler.syntaxError(compiler.getErrorMessages().unexpectedReturnValue(), start.getLocation());
            }
            if (currentFunc != null) {
                // Records on the current function that it returns a value.
                currentFunc.setReturn(true);
            }
            Value value = this.valueParser().parseCheckThrows(tokens, range.getFrom(), semiPos);
            // Types are compared by reference. When they differ, the value goes through
            // convertReturn, first to the property type and then to the function type if a
            // function is also current.
            if (currentProp != null) {
                Type t = currentProp.getType();
                if (t != value.getType()) {
                    value = TypeConversion.convertReturn(t, value);
                }
            }
            if (currentFunc != null) {
                Type funcType = currentFunc.getType();
                if (funcType != value.getType()) {
                    value = TypeConversion.convertReturn(funcType, value);
                }
            }
            return StatementParser.newReturnStatement(!compiler.getSomeExpressionThrows(), start.getLocation(), compiler, value);
        }
    }
    
    /**
     * Parses a switch statement in this form:
     * 
     * switch ( EXPR ) {
     *   case EXPR :
     *     ...                    <-- block
     *     ...
     *   case EXPR :
     *     ...                    <-- another block
     *     ...
     *   default :
     *     ...
     * }
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be the
     *   "switch" keyword token)
     * @return Parsed statement
     */
    public Statement parseSwitch(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        //
        // switch ( expr ) {
        //   case expr : statements+       // consecutive case labels share statements
        //   default :  statements+        // required, after all cases
        // }
        //
        Token start = tokens.get(range.getFrom());
        tokens.expectKeywordWithSpace(range, "switch");
        tokens.expectLeftParen(range);
        int endValue = tokens.findRightParen(range);
        // The switch value uses plain parse, and no no-throws flag is passed for the switch.
        Value value = this.valueParser().parse(tokens, range.getFrom(), endValue);
        range.setFrom(endValue);
        tokens.expectRightParen(range);
        tokens.expectLeftBrace(range);
        // endSwitch is the index of the closing brace, and range.to is set to it below so that
        // case parsing stays inside the braces.
        int endSwitch = tokens.findRightBrace(range);
        
        //
        // Switch statement
        //
        SwitchStatement switchStatement = StatementParser.newSwitchStatement(start.getLocation(), compiler, value);
        
        //
        // Parse cases
        //
        range.setTo(endSwitch);
        SwitchCase switchCase = null;
        // Consecutive case labels share one SwitchCase. It is created only when switchCase is
        // null, and when another 'case' follows the colon the loop continues without storing it.
        // Example: 'case 1: case 2: return x;' gives one case with values [1, 2] and the statement
        // 'return x'.
        while (tokens.optionalKeyword(range, "case")) {
            Token caseToken = tokens.get(range.getFrom() - 1);
            int colonPos = tokens.findColon(range);
            Value caseValue = this.valueParser().parse(tokens, range.getFrom(), colonPos);
            if (switchCase == null) {
                SwitchCase sc = StatementParser.newSwitchCase(caseToken.getLocation());
                sc.getBlock().setCompiler(compiler);
                sc.getBlock().setLocation(caseToken.getLocation());
                switchCase = sc;
            }
            // Each case value is converted to the switch value's type.
            caseValue = TypeConversion.convertArgument(value.getType(), caseValue);
            switchCase.getValues().add(caseValue);
            range.setFrom(colonPos);
            tokens.expectColon(range);
            if (range.getFrom() < endSwitch && tokens.get(range.getFrom()).isKeyword("case")) {
                continue;
            }
            
            //
            // Parse all statements until the next "case", "default" or the 
            //   end of the switch.
            //
            while (range.getFrom() < endSwitch) {
                Token token = tokens.get(range.getFrom());
                if (token.isKeyword("case") || token.isKeyword("default")) {
                    break;
                }
                // Each statement is parsed on a fresh range that ends at the switch end. Its to
                // then moves range.from to the next statement.
                TokenRange nextRange = StatementParser.newTokenRange(range.getFrom(), range.getTo());
                Statement statement = this.parseOneInRange(tokens, nextRange);
                statement.markPlainIfBlock();
                switchCase.getBlock().getStatements().add(statement);
                range.setFrom(nextRange.getTo());
            }
            switchStatement.getSwitchCases().add(NullableObject.getValue(switchCase));
            // Reset so that the next 'case' starts a new group.
            switchCase = null;
        }
        
        //
        // For each case, unwrap a single nested block
        //
        SwitchCaseList switchCases = switchStatement.getSwitchCases();
        int count = switchCases.length();
        for (int index = 0; index < count; index++) {
            SwitchCase sc = switchCases.get(index);
            // A case written as a lone '{ ... }' is replaced by that inner block, repeatedly for
            // nested braces, before its last statement is checked.
            while (sc.getBlock().getStatements().length() == 1 && sc.getBlock().getStatements().first() instanceof Block) {
                sc.setBlock((Block)sc.getBlock().getStatements().first());
            }
            
            //
            // Check block ends with allowed statement
            //
            this.checkLastInCase(sc.getBlock(), sc.getLocation());
        }
        
        //
        // Parse default
        //
        if (tokens.optionalKeyword(range, "default")) {
            // default must come after all cases. The case loop ends at the first token that is not
            // 'case', and the loop below runs to the switch end without stopping at 'case'. A
            // later 'case' therefore reaches parseOneInRange and is reported as unexpected.
            Token defaultToken = tokens.get(range.getFrom() - 1);
            tokens.expectColon(range);
            Block defaultBlock = StatementParser.newBlock(defaultToken.getLocation(), new StatementList(), compiler);
            while (range.getFrom() < endSwitch) {
                TokenRange nextRange = StatementParser.newTokenRange(range.getFrom(), range.getTo());
                Statement statement = this.parseOneInRange(tokens, nextRange);
                statement.markPlainIfBlock();
                defaultBlock.getStatements().add(statement);
                range.setFrom(nextRange.getTo());
            }
            // Same unwrapping as for case blocks.
            while (defaultBlock.getStatements().length() == 1 && defaultBlock.getStatements().first() instanceof Block) {
                defaultBlock = (Block)defaultBlock.getStatements().first();
            }
            
            //
            // Check block ends with allowed statement
            //
            this.checkLastInCase(defaultBlock, defaultToken.getLocation());
            
            //
            // Set default block
            //
            switchStatement.setDefaultBlock(defaultBlock);
        }
        else {
            //
            // Switch requires a default case
            //
            compiler.syntaxError(compiler.getErrorMessages().missingDefaultCase(), start.getLocation());
        }
        // Without a default, parsing stopped at a token that is neither case nor default. When
        // more than one token remains before the brace, the current one is reported.
        if (range.getFrom() + 1 < endSwitch) {
            Token token = tokens.get(range.getFrom());
            compiler.syntaxError(compiler.getErrorMessages().unexpectedToken(token.getText()), token.getLocation());
        }
        
        //
        // Consume ending "}"
        //
        range.setTo(endSwitch + 1);
        // range.to is one past '}', so the caller resumes after the switch. Expecting the brace
        // here checks that from stands on it.
        tokens.expectRightBrace(range);
        return switchStatement;
    }
    
    /**
     * Parses a throw statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be the
     *    "throw" keyword token)
     * @return Parsed statement
     */
    public Statement parseThrow(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        // The keyword is consumed first, so endStatement and the value parse both start after
        // 'throw'.
        tokens.expectKeywordWithSpace(range, "throw");
        int semiPos = tokens.endStatement(range, start.getText(), start);
        
        //
        // With exception value
        //
        Value value = this.valueParser().parseCheckThrows(tokens, range.getFrom(), semiPos);
        // Only values whose type is an exception type may be thrown. Others are reported as type
        // errors at the value's location.
        if (!value.getType().isException()) {
            compiler.typeError(compiler.getErrorMessages().notExceptionType(value.getType().getName()), value.getLocation());
        }
        range.setTo(semiPos + 1);
        FunctionDef currentFunc = compiler.getStack().currentFunction();
        if (currentFunc != null) {
            // Records on the current function that it contains a throw.
            currentFunc.setThrow(true);
        }
        return StatementParser.newThrowStatement(!compiler.getSomeExpressionThrows(), start.getLocation(), compiler, value);
    }
    
    /**
     * Parses a try statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a
     *    "try" keyword token)
     * @return Parsed try statement
     */
    public Statement parseTry(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        //
        // try { block } catch (NAME) { block } ... [finally { block }]
        //
        Token start = tokens.get(range.getFrom());
        // Starts after 'try'. parseBlock then expects '{' there and sets tryRange.to past the
        // closing brace.
        TokenRange tryRange = StatementParser.newTokenRange(range.getFrom() + 1, range.getTo());
        Block tryBlock = this.parseBlock(tokens, tryRange);
        range.setFrom(tryRange.getTo());
        TryStatement tryStatement = StatementParser.newTryStatement(start.getLocation(), compiler, tryBlock);
        while (tokens.optionalKeyword(range, "catch")) {
            // optionalKeyword consumed 'catch', so from steps back one token and
            // expectKeywordWithSpace reads it again with its spacing check. from - 1 is then the
            // catch token for the new-line check.
            range.setFrom(range.getFrom() - 1);
            tokens.expectKeywordWithSpace(range, "catch");
            this.checkStartsNewLine(tokens, range.getFrom() - 1);
            tokens.expectSymbol(range, "(");
            String name = tokens.expectName(range, "exception");
            Token nameToken = tokens.get(range.getFrom() - 1);
            // The exception name must not already be defined.
            CheckIdentifier.assertUndefined(compiler, nameToken.getLocation(), name);
            tokens.expectSymbol(range, ")");
            TokenRange catchRange = StatementParser.newTokenRange(range.getFrom(), range.getTo());
            LocalVariable local = StatementParser.newLocalVariable(name, true, nameToken.getLocation(), compiler, Type.EXCEPTION);
            // The exception variable gets its own frame around the catch block, and parseBlock
            // pushes a further frame for the block body.
            compiler.getStack().pushFrame();
            compiler.getStack().declare(local);
            CatchBlock catchBlock = StatementParser.newCatchBlock(this.parseBlock(tokens, catchRange), local);
            compiler.getStack().popFrame();
            tryStatement.getCatchBlocks().add(catchBlock);
            
            //
            // Skip to token after block
            //
            range.setFrom(catchRange.getTo());
        }
        if (tokens.optionalKeyword(range, "finally")) {
            // finally must start a new line, like catch.
            this.checkStartsNewLine(tokens, range.getFrom() - 1); // check "finally" starts on new line
            TokenRange finallyRange = StatementParser.newTokenRange(range.getFrom(), range.getTo());
            Block finallyBlock = this.parseBlock(tokens, finallyRange);
            tryStatement.setFinallyBlock(finallyBlock);
        }
        int nc = tryStatement.getCatchBlocks().length();
        // A try needs at least one catch or a finally.
        if (nc == 0 && tryStatement.getFinallyBlock() == null) {
            compiler.syntaxError(compiler.getErrorMessages().missingCatchFinally(), start.getLocation());
        }
        if (tryStatement.getFinallyBlock() != null) {
            // A block's range ends at its closing brace's index, so + 1 resumes after it. The try
            // statement ends with its finally block if present, otherwise with its last catch
            // block.
            range.setTo(tryStatement.getFinallyBlock().getRange().getTo() + 1);
        }
        else {
            CatchBlock lastCatch = tryStatement.getCatchBlocks().get(nc - 1);
            range.setTo(lastCatch.getBody().getRange().getTo() + 1);
        }
        return tryStatement;
    }
    
    /**
     * Parses an expression statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (must not be a comment or verbatim token)
     * @return Parsed value statement
     */
    public Statement parseValue(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        Token start = tokens.get(range.getFrom());
        // endStatement finds the ';', and the expression spans from the statement start up to it.
        int semiPos = tokens.endStatement(range, "expression", start);
        Value value = this.valueParser().parseCheckThrows(tokens, range.getFrom(), semiPos);
        // The flag is set on the value as parsed, before the Swift rewrite below can replace it.
        if (value instanceof OperatorCall) {
            // Set flag 1 on an operator call used as a statement
            OperatorCall operatorCall = (OperatorCall)value;
            operatorCall.setFlags(operatorCall.getFlags() | 1);
        }
        range.setTo(semiPos + 1);
        
        //
        // Swift: "void(expression)" ignores the returned value
        //
        boolean valueIgnored = false;
        if (compiler.getGenerateSwift()) {
            final Value call = value;
            // When generating Swift, a statement 'void(expr)' that parsed as a one-argument
            // MethodCall becomes a SwiftIgnore of that argument. The statement is then marked as
            // ignoring its value.
            if (start.hasName("void") && (call instanceof MethodCall)) {
                MethodCall methodCall = (MethodCall)call;
                if (methodCall.getParameters().length() == 1) {
                    Value ignored = methodCall.getParameters().get(0).getValue();
                    if (ignored != null) {
                        value = StatementParser.newSwiftIgnore(start.getLocation(), compiler, ignored);
                        valueIgnored = true;
                    }
                }
            }
        }
        
        //
        // Operator calls as statements must be assignments
        //
        if (value instanceof OperatorCall) {
            OperatorCall operatorCall = (OperatorCall)value;
            // An operator call used as a statement must be an assignment, so 'a + b;' is reported,
            // and the continuing error form lets parsing go on. After a Swift rewrite the value is
            // a SwiftIgnore, and this check does not apply.
            if (!operatorCall.getOperator().isAssign()) {
                compiler.syntaxErrorCanContinue(
                    compiler.getErrorMessages().isNotAssignment(operatorCall.getOperator().getName()), 
                    operatorCall.getLocation()
                    );
            }
        }
        return StatementParser.newValueStatement(!compiler.getSomeExpressionThrows(), start.getLocation(), compiler, value, valueIgnored);
    }
    
    /**
     * Parses a verbatim code statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (must be a verbatim token)
     * @return VerbatimCode statement
     */
    public Statement parseVerbatim(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        // The cast relies on parseOneInRange calling this method only for tokens whose isVerbatim
        // is true.
        VerbatimToken verbatim = (VerbatimToken)tokens.get(range.getFrom());
        FunctionDef currentFunc = compiler.getStack().currentFunction();
        if (currentFunc != null) {
            // Marks the current function as containing verbatim code.
            currentFunc.setVerbatimNonXS(true);
        }
        range.setTo(range.getFrom() + 1);
        return StatementParser.newVerbatimCode(verbatim.getLocation(), verbatim.getLanguage(), verbatim.getText(), compiler);
    }
    
    /**
     * Parses a while statement.
     * 
     * @param tokens  Token list
     * @param &range  Current range (the first token in the range must be a 
     *    "while" keyword token)
     * @return Parsed while statement
     */
    public Statement parseWhile(TokenList tokens, TokenRange range) {
        Compiler compiler = getCompiler();
        
        //
        // Grammar:  while ( <expression> ) <statement>
        //
        Token start = tokens.get(range.getFrom());
        tokens.expectKeywordWithSpace(range, "while");
        tokens.expectLeftParen(range);
        int endTest = tokens.findRightParen(range);
        Value test = this.valueParser().parseBooleanCheckThrows(tokens, range.getFrom(), endTest);
        boolean testThrows = compiler.getSomeExpressionThrows();
        range.setFrom(endTest);
        tokens.expectRightParen(range);
        // endTest indexes the ')' token, which is used for the error location.
        Token rpToken = tokens.get(endTest);
        if (range.isEmpty()) {
            compiler.syntaxError(compiler.getErrorMessages().missingStatementAfter(rpToken.getText()), rpToken.getLocation());
        }
        // The body is parsed on range itself, which now starts after ')', so the body's end
        // becomes the while statement's end.
        Statement body = this.parseOneInRangeNoComment(tokens, range);
        return StatementParser.newWhileStatement(test, !testThrows, start.getLocation(), compiler, body);
    }
    
    public final void setCompiler(Compiler value) {
        this.compiler_ = value;
    }
    
    /**
     * Replaces the map for all instances. checkSemicolonErrors and parseOneInRange read it on each
     * call.
     */
    static public void setKeywordMap(KeywordMap keywordMap) {
        StatementParser.keywordMap_ = keywordMap;
    }
    
    /**
     * Returns a new ValueParser on each call, sharing this parser's compiler, so no parser state
     * carries over between expressions.
     */
    public ValueParser valueParser() {
        Compiler compiler = getCompiler();
        return StatementParser.newValueParser(compiler);
    }
    
    //-------------------------------------------------------------------------
    // Object construction helpers
    //-------------------------------------------------------------------------
    static private TokenRange newTokenRange(int arg0, int arg1) {
        TokenRange x = new TokenRange();
        x.setFrom(arg0);
        x.setTo(arg1);
        return x;
    }
    
    /**
     * Used only to build the ';' tokens that are inserted for code completion.
     */
    static private Token newToken(Location arg0, String arg1, int arg2) {
        Token x = new Token();
        x.setLocation(arg0);
        x.setText(arg1);
        x.setType(arg2);
        return x;
    }
    
    /**
     * Unlike the three-argument newBlock, this one records the token range, which parseTry reads
     * from blocks built by parseBlock.
     */
    static private Block newBlock(TokenRange arg0, Location arg1, StatementList arg2, Compiler arg3) {
        Block x = new Block();
        x.setRange(arg0);
        x.setLocation(arg1);
        x.setStatements(arg2);
        x.setCompiler(arg3);
        return x;
    }
    
    static private BreakStatement newBreakStatement(Location arg0, Compiler arg1) {
        BreakStatement x = new BreakStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        return x;
    }
    
    static private BreakStatement newBreakStatement(Location arg0, String arg1, Compiler arg2) {
        BreakStatement x = new BreakStatement();
        x.setLocation(arg0);
        x.setLabel(arg1);
        x.setCompiler(arg2);
        return x;
    }
    
    static private CommentStatement newCommentStatement(String arg0) {
        CommentStatement x = new CommentStatement();
        x.setText(arg0);
        return x;
    }
    
    static private ContinueStatement newContinueStatement(Location arg0, Compiler arg1) {
        ContinueStatement x = new ContinueStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        return x;
    }
    
    static private ContinueStatement newContinueStatement(Location arg0, String arg1, Compiler arg2) {
        ContinueStatement x = new ContinueStatement();
        x.setLocation(arg0);
        x.setLabel(arg1);
        x.setCompiler(arg2);
        return x;
    }
    
    static private DoWhileStatement newDoWhileStatement(Value arg0, boolean arg1, Location arg2, Compiler arg3, Statement arg4) {
        DoWhileStatement x = new DoWhileStatement();
        x.setTest(arg0);
        x.setNoThrows(arg1);
        x.setLocation(arg2);
        x.setCompiler(arg3);
        x.setBody(arg4);
        return x;
    }
    
    static private ForStatement newForStatement(Value arg0, StatementList arg1, StatementList arg2, Location arg3, Compiler arg4, Statement arg5) {
        ForStatement x = new ForStatement();
        x.setTest(arg0);
        x.setInitStatements(arg1);
        x.setIterStatements(arg2);
        x.setLocation(arg3);
        x.setCompiler(arg4);
        x.setBody(arg5);
        return x;
    }
    
    static private LocalVariable newLocalVariable(String arg0, Location arg1, Compiler arg2) {
        LocalVariable x = new LocalVariable();
        x.setName(arg0);
        x.setLocation(arg1);
        x.setCompiler(arg2);
        return x;
    }
    
    static private ForOfStatement newForOfStatement(LocalVariableList arg0, boolean arg1, Location arg2, Compiler arg3, Value arg4, Statement arg5) {
        ForOfStatement x = new ForOfStatement();
        x.setBind(arg0);
        x.setNoThrows(arg1);
        x.setLocation(arg2);
        x.setCompiler(arg3);
        x.setList(arg4);
        x.setBody(arg5);
        return x;
    }
    
    /**
     * Builds a redefinition for if narrowing. setValueOf links it to the variable it shadows, and
     * the virtual flag decides whether parseIf emits a let for it.
     */
    static private LocalVariable newLocalVariable(LocalVariable arg0, String arg1, Location arg2, boolean arg3, Compiler arg4, Type arg5, Value arg6) {
        LocalVariable x = new LocalVariable();
        x.setValueOf(arg0);
        x.setName(arg1);
        x.setLocation(arg2);
        x.setVirtual(arg3);
        x.setCompiler(arg4);
        x.setType(arg5);
        x.setValue(arg6);
        return x;
    }
    
    static private LetStatement newLetStatement(boolean arg0, LocalVariable arg1, Location arg2, Compiler arg3) {
        LetStatement x = new LetStatement();
        x.setNoThrows(arg0);
        x.setVariable(arg1);
        x.setLocation(arg2);
        x.setCompiler(arg3);
        return x;
    }
    
    /**
     * Blocks built here carry no token range. They hold the narrowing lets in parseIf and the
     * default body in parseSwitch.
     */
    static private Block newBlock(Location arg0, StatementList arg1, Compiler arg2) {
        Block x = new Block();
        x.setLocation(arg0);
        x.setStatements(arg1);
        x.setCompiler(arg2);
        return x;
    }
    
    static private IfStatement newIfStatement(Value arg0, Statement arg1, boolean arg2, Location arg3, Statement arg4, Compiler arg5) {
        IfStatement x = new IfStatement();
        x.setTest(arg0);
        x.setWhenFalse(arg1);
        x.setNoThrows(arg2);
        x.setLocation(arg3);
        x.setWhenTrue(arg4);
        x.setCompiler(arg5);
        return x;
    }
    
    static private IfStatement newIfStatement(Value arg0, boolean arg1, Location arg2, Statement arg3, Compiler arg4) {
        IfStatement x = new IfStatement();
        x.setTest(arg0);
        x.setNoThrows(arg1);
        x.setLocation(arg2);
        x.setWhenTrue(arg3);
        x.setCompiler(arg4);
        return x;
    }
    
    static private LabelStatement newLabelStatement(Location arg0, String arg1, Compiler arg2, Statement arg3) {
        LabelStatement x = new LabelStatement();
        x.setLocation(arg0);
        x.setLabel(arg1);
        x.setCompiler(arg2);
        x.setBody(arg3);
        return x;
    }
    
    static private LocalVariable newLocalVariable(String arg0, Location arg1, Compiler arg2, Type arg3, Value arg4) {
        LocalVariable x = new LocalVariable();
        x.setName(arg0);
        x.setLocation(arg1);
        x.setCompiler(arg2);
        x.setType(arg3);
        x.setValue(arg4);
        return x;
    }
    
    static private EmptyStatement newEmptyStatement(Location arg0, Compiler arg1) {
        EmptyStatement x = new EmptyStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        return x;
    }
    
    static private ReturnStatement newReturnStatement(Location arg0, Compiler arg1) {
        ReturnStatement x = new ReturnStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        return x;
    }
    
    static private ReturnStatement newReturnStatement(boolean arg0, Location arg1, Compiler arg2, Value arg3) {
        ReturnStatement x = new ReturnStatement();
        x.setNoThrows(arg0);
        x.setLocation(arg1);
        x.setCompiler(arg2);
        x.setValue(arg3);
        return x;
    }
    
    static private SwitchStatement newSwitchStatement(Location arg0, Compiler arg1, Value arg2) {
        SwitchStatement x = new SwitchStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        x.setValue(arg2);
        return x;
    }
    
    static private SwitchCase newSwitchCase(Location arg0) {
        SwitchCase x = new SwitchCase();
        x.setLocation(arg0);
        return x;
    }
    
    static private ThrowStatement newThrowStatement(boolean arg0, Location arg1, Compiler arg2, Value arg3) {
        ThrowStatement x = new ThrowStatement();
        x.setNoThrows(arg0);
        x.setLocation(arg1);
        x.setCompiler(arg2);
        x.setValue(arg3);
        return x;
    }
    
    static private TryStatement newTryStatement(Location arg0, Compiler arg1, Block arg2) {
        TryStatement x = new TryStatement();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        x.setTryBlock(arg2);
        return x;
    }
    
    static private LocalVariable newLocalVariable(String arg0, boolean arg1, Location arg2, Compiler arg3, Type arg4) {
        LocalVariable x = new LocalVariable();
        x.setName(arg0);
        x.setException(arg1);
        x.setLocation(arg2);
        x.setCompiler(arg3);
        x.setType(arg4);
        return x;
    }
    
    static private CatchBlock newCatchBlock(Block arg0, LocalVariable arg1) {
        CatchBlock x = new CatchBlock();
        x.setBody(arg0);
        x.setLocal(arg1);
        return x;
    }
    
    static private SwiftIgnore newSwiftIgnore(Location arg0, Compiler arg1, Value arg2) {
        SwiftIgnore x = new SwiftIgnore();
        x.setLocation(arg0);
        x.setCompiler(arg1);
        x.setValue(arg2);
        return x;
    }
    
    static private ValueStatement newValueStatement(boolean arg0, Location arg1, Compiler arg2, Value arg3, boolean arg4) {
        ValueStatement x = new ValueStatement();
        x.setNoThrows(arg0);
        x.setLocation(arg1);
        x.setCompiler(arg2);
        x.setValue(arg3);
        x.setValueIgnored(arg4);
        return x;
    }
    
    static private VerbatimCode newVerbatimCode(Location arg0, String arg1, String arg2, Compiler arg3) {
        VerbatimCode x = new VerbatimCode();
        x.setLocation(arg0);
        x.setLanguage(arg1);
        x.setText(arg2);
        x.setCompiler(arg3);
        return x;
    }
    
    static private WhileStatement newWhileStatement(Value arg0, boolean arg1, Location arg2, Compiler arg3, Statement arg4) {
        WhileStatement x = new WhileStatement();
        x.setTest(arg0);
        x.setNoThrows(arg1);
        x.setLocation(arg2);
        x.setCompiler(arg3);
        x.setBody(arg4);
        return x;
    }
    
    static private ValueParser newValueParser(Compiler arg0) {
        ValueParser x = new ValueParser();
        x.setCompiler(arg0);
        return x;
    }
    
    //-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------
    private Compiler compiler_;
    /**
     * Filled from getKeywords when the class is initialized.
     */
    static private KeywordMap keywordMap_ = StatementParser.getKeywords();
}
