/*
 * Holds the participant chosen for a new conversation, either a single connection or a group. Each
 * one-argument constructor sets one of them and leaves the other null, so callers can tell which
 * kind was chosen by checking for null.
 */
package io.flier.model.domains;

import io.flier.model.domains.pojo.Connection;

public class NewConvParticipantHolder {
	
	private Connection selectedConnection;
	private Group selectedGroup;
	
	public NewConvParticipantHolder(Connection con){
		selectedConnection = con;
	}
	
	public NewConvParticipantHolder(Group group){
		selectedGroup = group;
	}
	
	public NewConvParticipantHolder() {
		super();		
	}

	public Connection getSelectedConnection() {
		return selectedConnection;
	}
	public void setSelectedConnection(Connection selectedConnection) {
		this.selectedConnection = selectedConnection;
	}
	public Group getSelectedGroup() {
		return selectedGroup;
	}
	public void setSelectedGroup(Group selectedGroup) {
		this.selectedGroup = selectedGroup;
	}
}
