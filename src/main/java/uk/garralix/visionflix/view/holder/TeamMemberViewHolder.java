/*
 * Shows a team member's node code and mobile number in two text views. initWidgets sets both views
 * to Main's bold typeface once, so each bind only changes their text. No click handling is
 * installed.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.view.View;

import uk.garralix.common.network.response.TeamMember;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.BaseTextView;

public class TeamMemberViewHolder extends BaseViewHolder {
    private TeamMember teamMember;
    private BaseTextView nodeId, phoneNumber;

    public TeamMemberViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        teamMember = (TeamMember) obj;
        nodeId.setText(teamMember.getNodeCode());
        phoneNumber.setText(teamMember.getNodeMobile());
    }

    @Override
    public void initWidgets(View itemView) {
        nodeId = itemView.findViewById(R.id.node_id);
        // The typeface is set once at widget setup, not again on each bind.
        nodeId.setTypeface(Main.getIranSansBold());
        phoneNumber = itemView.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(Main.getIranSansBold());
    }

    @Override
    public void setListeners(View itemView) {

    }
}
