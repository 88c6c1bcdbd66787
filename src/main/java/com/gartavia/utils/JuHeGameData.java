/*
 * Immutable role record that a game submits; JuHeUtils sends all four fields, while the channel
 * receives only the role id.
 */
package com.gartavia.utils;

/** The role data a game submits. */
public class JuHeGameData {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;

    /**
     * Every field is final and set once here.
     */
    public JuHeGameData(String roleId, String roleName, String roleLevel, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }
}
