package com.peldario.base.core.ui;

/**
 * 芝士券说明页：the page in "cheese_description_url", shown like PrivacyPolicyActivity.
 */
public class CheeseDescriptionActivity extends PrivacyPolicyActivity {
}
