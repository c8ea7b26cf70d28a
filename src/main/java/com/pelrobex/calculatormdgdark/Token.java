package com.pelrobex.calculatormdgdark;

/**
 * One input token: the string and its type char ('S', 'O', 'F', ...). The calculator reads the
 * string as value or text and the type as type or kind, so each is held under both names.
 */
public class Token {
    public final String value, text;
    public final char type, kind;

    public Token(String value, char type) {
        // Both names always hold the same value, since the fields are final and set only here.
        this.value = this.text = value;
        this.type = this.kind = type;
    }
}
