/*
 * Checks how Expression keeps back references and named group references pointing at the right
 * groups when expressions are joined.
 */
package com.galtezo.i18ntools.regex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExpressionTest
{
    @Test
    public void backReferencesAreRenumberedOnAppend()
    {
        // The boolean on append decides renumbering. With true, the \1 in "(b)\1" becomes \2
        // because one group comes before it. With false, "[(]\1" stays as written.
        Expression expr = new Expression("(a)").append("(b)\\1", true).append("[(]\\1", false);
        assertEquals("(a)(b)\\2[(]\\1", expr.getExpression());

        // Appending an Expression wraps it in an atomic group (?>...) and shifts its \1 past the
        // two existing groups to \3. The count then reaches three, so the wrapper adds no
        // capturing group.
        expr.append(new Expression("(['\"])x\\1"));
        assertEquals("(a)(b)\\2[(]\\1(?>(['\"])x\\3)", expr.getExpression());
        assertEquals(3, expr.getGroupCount());
    }

    @Test
    public void namedReferencesAreShiftedAndCollectedAcrossAppends()
    {
        // Named reference "value" points at group 1 of (v). After (a), the first copy lands on
        // group 2 and the second on group 3, so each append shifts the references and adds them to
        // the list.
        Expression value = new Expression("(v)").addNamedReference("value", 1);
        Expression expr = new Expression("(a)").append(value).append("|").append(value);

        assertArrayEquals(new int[] {2, 3}, expr.getNamedReference("value"));
    }

    @Test
    public void getNamedReferenceChecksTheCount() throws Exception
    {
        // One name may map to several groups. The overload that takes a count fails when the
        // number differs or when the name is unknown, while the one-argument form returns null for
        // an unknown name.
        Expression expr = new Expression("(a)(b)").addNamedReference("n", 1).addNamedReference("n", 2);

        assertArrayEquals(new int[] {1, 2}, expr.getNamedReference("n", 2));
        assertNull(expr.getNamedReference("other"));
        try {
            expr.getNamedReference("n", 1);
            fail();
        } catch (Exception expected) {
        }
        try {
            expr.getNamedReference("other", 1);
            fail();
        } catch (Exception expected) {
        }
    }
}
