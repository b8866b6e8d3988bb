/*
 * Decodes an operator tag by discarding every nugget left on the stack, so values decoded before
 * it do not carry over to the next operator.
 */
package com.valvizo.pagecount.pclxl.tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class OperatorTag extends PCLXLTag {
    protected OperatorTag(int tag, String name) {
        super(tag, name, TAGTYPE_OPERATOR);
    }

    @Override
    public boolean execute(Stack<Nugget> stack, InputStream is) throws IOException {
        super.execute(stack, is);
        //OperatorTags consume everything in the stack
        while (!stack.empty()) {
            Nugget nugget = stack.pop();
        }
        return true;
    }
}
