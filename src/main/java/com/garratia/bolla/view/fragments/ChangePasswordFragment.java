/*
 * Fragment with no members of its own; it inherits only the no-op full-screen ads hook.
 */
package com.garratia.bolla.view.fragments;

public class ChangePasswordFragment extends AbstractFragment {
}
