/*
 * Subclasses ParentActivity and answers its readId hook with a fixed numeric string.
 */
package com.elbelix.studio.purple.silk;

import com.elbelix.studio.ParentActivity;

public class ThemeActivity extends ParentActivity {
    @Override
    protected String readId() {
        return "202582799";
    }
}
