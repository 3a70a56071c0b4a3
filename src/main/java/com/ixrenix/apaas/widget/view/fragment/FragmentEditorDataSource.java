/*
 * Supplies the adapter with the row count, header and footer titles, visibility and permission
 * flags, and per-row binding. Every position it receives is a data index that excludes the header.
 */
package com.ixrenix.apaas.widget.view.fragment;

public interface FragmentEditorDataSource {
    boolean isFragmentReadonly();

    boolean isDisplayHeader();

    String getFragmentHeaderTitle();

    boolean canCleanAllRows();

    boolean isDisplayFooter();

    String getFragmentFooterTitle();

    boolean isDisplayRowHeader();

    String getFragmentRowHeaderTitle(int position);

    boolean canDeleteRow();

    int getItemCount();

    void onBindViewHolder(FragmentEditorHolder holder, int position);
}
