/*
 * Handles the buttons on a row's back face. It climbs two parents from the button to reach the
 * row's ViewFlipper and reads that flipper's SheetViewHolder tag. The sheet id is stored as the
 * fragment's selectedSheetId and then the button id chooses an action: edit, delete, or export.
 * Nothing happens when the grandparent is not a ViewFlipper or when the id matches none of the
 * four buttons.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.view.ViewParent;
import android.widget.ViewFlipper;

import net.seldalio.scanner.tasks.fragments.FileDeletionFragment;
import net.seldalio.scannerfree.R;

final class PopunderActionListener implements View.OnClickListener {

    final CompactSheetListFragment fragment;

    PopunderActionListener(CompactSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ViewParent flipper = view.getParent().getParent();
        if (flipper instanceof ViewFlipper) {
            SheetViewHolder holder = (SheetViewHolder) ((ViewFlipper) flipper).getTag();
            fragment.selectedSheetId = holder.sheetId;
            if (view.getId() == R.id.popunder_action_edit_delegate) {
                SheetActions.editSheet(fragment.getActivity(), fragment.documentId, fragment.selectedSheetId);
            } else if (view.getId() == R.id.popunder_action_delete_delegate) {
                FileDeletionFragment.newSheetInstance(fragment.getActivity(), fragment.selectedSheetId);
            } else if (view.getId() == R.id.popunder_action_share_jpeg_delegate) {
                // The file type passed is 2 for the JPEG share button and 1 for the PDF share
                // button.
                SheetActions.exportSheet(fragment.getActivity(), fragment.documentId, fragment.selectedSheetId, 2);
            } else if (view.getId() == R.id.popunder_action_share_pdf_delegate) {
                SheetActions.exportSheet(fragment.getActivity(), fragment.documentId, fragment.selectedSheetId, 1);
            }
        }
    }
}
