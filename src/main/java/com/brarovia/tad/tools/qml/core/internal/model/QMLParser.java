/*
 * Turns QML source into a tree of offsets into the text, plus the set of imported modules. parse()
 * builds a fresh parser per call. Every private method reads and advances the one shared cursor
 * pos, so each relies on where the previous step left it. parseDocument reads import lines up to
 * the first type name. Then parseObject and parseValue recurse through the root, with
 * scanExpression finding where free-form values end, and any ParseException becomes Result.error.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the structure of a QML document: its imports, and its object declarations with their
 * bindings, child objects and values. Declarations, functions and comments it does not model are
 * stepped over and left to the text.
 */
final class QMLParser {

    /** An object declaration {@code Type { ... }}: start is the type name, close the '}'. */
    static final class ObjectNode {
        String type;
        /**
         * start is the type name's offset, and open and close are the braces themselves, so the
         * object's text spans start to close + 1.
         */
        int start, open, close;
        final List<MemberNode> members = new ArrayList<MemberNode>();
    }

    /**
     * A member of an object: a binding {@code name: value} (its start is the name), or a child
     * object, which has no name.
     */
    static final class MemberNode {
        String name;
        int start, end;
        ValueNode value;
        ObjectNode child;
    }

    /** A value: an object, a list of values, or any other text between start and end. */
    static final class ValueNode {
        /**
         * end is exclusive; object is set only for an object value and elements only for a list.
         */
        int start, end;
        ObjectNode object;
        List<ValueNode> elements;
    }

    static final class Result {
        final Set<String> imports = new LinkedHashSet<String>();
        ObjectNode root;
        /**
         * Set only on failure, to the message with its offset, such as "'{' expected at offset
         * 12", and root is then null; imports read before the failure stay in the result.
         */
        String error;
    }

    private static final class ParseException extends Exception {
        private static final long serialVersionUID = 1L;

        ParseException(String message, int offset) {
            super(message + " at offset " + offset);
        }
    }

    private final String text;
    private int pos;

    private QMLParser(String text) {
        this.text = text;
    }

    static Result parse(String text) {
        Result result = new Result();
        QMLParser parser = new QMLParser(text);
        try {
            parser.parseDocument(result);
        } catch (ParseException e) {
            result.error = e.getMessage();
            result.root = null;
        }
        return result;
    }

    private void parseDocument(Result result) throws ParseException {
        while (true) {
            skipSpace();
            if (pos >= text.length())
                throw new ParseException("No object declaration", pos);
            int start = pos;
            String word = readName();
            if (word.equals("import")) {
                skipSpace();
                String module = readName();
                // A quoted import such as import "dir" gives an empty name, since readName stops
                // at the quote, so only module imports are recorded.
                if (!module.isEmpty() && !module.startsWith("\""))
                    result.imports.add(module);
                skipToLineEnd();
            } else if (word.equals("pragma")) {
                skipToLineEnd();
            } else if (isTypeName(word)) {
                skipSpace();
                result.root = parseObject(word, start);
                skipSpace();
                if (pos < text.length())
                    throw new ParseException("Text after the root object", pos);
                return;
            } else {
                throw new ParseException("Unexpected text", start);
            }
        }
    }

    /** pos is at the '{' that follows the type name. */
    private ObjectNode parseObject(String type, int start) throws ParseException {
        if (pos >= text.length() || text.charAt(pos) != '{')
            throw new ParseException("'{' expected", pos);
        ObjectNode node = new ObjectNode();
        node.type = type;
        node.start = start;
        node.open = pos++;
        while (true) {
            skipSpace();
            if (pos >= text.length())
                throw new ParseException("'}' missing", node.open);
            char c = text.charAt(pos);
            if (c == '}') {
                node.close = pos++;
                return node;
            }
            if (c == ';' || c == ',') {
                pos++;
                continue;
            }
            int start2 = pos;
            String name = readName();
            if (name.isEmpty())
                throw new ParseException("Unexpected '" + c + "'", pos);
            int afterName = pos;
            skipSpace();
            // A name followed by ':' is a binding, and a dotted name such as anchors.fill is read
            // whole; the listed keywords never become bindings.
            if (pos < text.length() && text.charAt(pos) == ':' && !isKeyword(name)) {
                pos++;
                MemberNode member = new MemberNode();
                member.name = name;
                member.start = start2;
                member.value = parseValue(true);
                member.end = member.value.end;
                node.members.add(member);
            } else if (pos < text.length() && text.charAt(pos) == '{' && isTypeName(name)) {
                MemberNode member = new MemberNode();
                member.start = start2;
                member.child = parseObject(name, start2);
                member.end = member.child.close + 1;
                node.members.add(member);
            } else {
                // a declaration (property, signal, function...) or other statement: stepped over
                pos = afterName;
                // The rewind above matters because skipSpace may have passed a newline. For a lone
                // foo on its own line, scanning from there would swallow the member below, while
                // property int count: 3 is skipped to its line end.
                skipStatement();
            }
        }
    }

    /** Reads a value up to the end of its statement. */
    private ValueNode parseValue(boolean statement) throws ParseException {
        // statement is true for a binding's value, which a line end ends, and false for a list
        // element, which ',' ends.
        skipSpace();
        ValueNode value = new ValueNode();
        value.start = pos;
        if (pos >= text.length())
            throw new ParseException("Value expected", pos);
        char c = text.charAt(pos);
        // Elements are parsed in list mode and the commas between them are consumed here; []
        // yields an empty elements list.
        if (c == '[') {
            pos++;
            value.elements = new ArrayList<ValueNode>();
            while (true) {
                skipSpace();
                if (pos >= text.length())
                    throw new ParseException("']' missing", value.start);
                if (text.charAt(pos) == ']') {
                    pos++;
                    break;
                }
                if (text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                value.elements.add(parseValue(false));
            }
            value.end = pos;
            return value;
        }
        int save = pos;
        String name = readName();
        // A type-shaped name makes an object value only when '{' follows; Color.Red alone is
        // rescanned from save as expression text.
        if (isTypeName(name)) {
            int afterName = pos;
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '{') {
                value.object = parseObject(name, save);
                value.end = pos;
                return value;
            }
            pos = afterName;
        }
        pos = save;
        scanExpression(statement);
        int end = pos;
        // Trailing white space is trimmed: for width: 100   // w the scan stops at '/', and end
        // moves back to just after 100. An empty result, as in width: ;, is an error.
        while (end > value.start && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        value.end = end;
        if (value.end == value.start)
            throw new ParseException("Value expected", pos);
        return value;
    }

    /**
     * Moves to the end of an expression: a line end, ';' or a closing bracket at depth 0, and in a
     * list also ','. Brackets, strings and comments are matched on the way.
     */
    private void scanExpression(boolean statement) throws ParseException {
        // depth counts open brackets of every kind, and terminators count only at depth 0, so
        // newlines inside onClicked: { ... } or a multi-line call do not end the value.
        int depth = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '"' || c == '\'' || c == '`') {
                skipString();
                continue;
            }
            if (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '/') {
                // A line comment ends the value at depth 0; inside brackets it is stepped over.
                if (depth == 0)
                    return;
                skipToLineEnd();
                continue;
            }
            if (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '*') {
                skipBlockComment();
                continue;
            }
            if (c == '(' || c == '[' || c == '{')
                depth++;
            else if (c == ')' || c == ']' || c == '}') {
                // A closing bracket at depth 0 belongs to the enclosing object or list and is left
                // unread, so Item { width: 1 } ends the binding at '}'.
                if (depth == 0)
                    return;
                depth--;
            } else if (depth == 0 && (c == ';' || (c == '\n' && statement) || (c == ',' && !statement)))
                return;
            pos++;
        }
        if (depth != 0)
            throw new ParseException("Unbalanced brackets", pos);
    }

    private void skipStatement() throws ParseException {
        scanExpression(true);
    }

    /**
     * '.' counts only after the first character, so anchors.fill or QtQuick.Controls is one name;
     * the result is empty when pos is not at a name character.
     */
    private String readName() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || (c == '.' && pos > start))
                pos++;
            else
                break;
        }
        return text.substring(start, pos);
    }

    /** Skips white space and comments. */
    private void skipSpace() throws ParseException {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c))
                pos++;
            else if (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')
                skipToLineEnd();
            else if (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '*')
                skipBlockComment();
            else
                return;
        }
    }

    private void skipToLineEnd() {
        while (pos < text.length() && text.charAt(pos) != '\n')
            pos++;
    }

    private void skipBlockComment() throws ParseException {
        int end = text.indexOf("*/", pos + 2);
        if (end < 0)
            throw new ParseException("Comment not closed", pos);
        pos = end + 2;
    }

    private void skipString() throws ParseException {
        // A backslash skips the next character, so an escaped quote does not end the string. Only
        // backtick strings may span lines, and an unclosed string is reported at its opening
        // quote.
        char quote = text.charAt(pos);
        int start = pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\')
                pos++;
            else if (c == quote)
                return;
            else if (c == '\n' && quote != '`')
                break;
        }
        throw new ParseException("String not closed", start);
    }

    /** A type name starts with an upper-case letter; a qualified one may have a module prefix. */
    static boolean isTypeName(String name) {
        // Only the part after the last dot is tested: QtQuick.Controls.Button is a type name,
        // while anchors.fill, an empty name or one ending in '.' is not.
        int dot = name.lastIndexOf('.');
        String last = name.substring(dot + 1);
        return !last.isEmpty() && Character.isUpperCase(last.charAt(0));
    }

    private static boolean isKeyword(String name) {
        return name.equals("property") || name.equals("readonly") || name.equals("default")
                || name.equals("signal") || name.equals("function");
    }
}
