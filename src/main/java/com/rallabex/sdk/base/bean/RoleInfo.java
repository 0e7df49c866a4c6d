/*
 * Holds the role that the game reports and converts it into the key map sent with report requests.
 */
package com.rallabex.sdk.base.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏角色信息，由游戏方传入
 */
public class RoleInfo {

    /**
     * roleId and zoneName have setters but no getters, so they are read only through getJson.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * 上报接口的参数
     */
    public Map<String, Object> getJson() {
        // Keys are renamed for the server, so zoneId goes out as server_id and zoneName as
        // server_name. Unset fields are stored as null values, which HashMap allows;
        // WanRequest.post would send such a value as the text null.
        Map<String, Object> map = new HashMap<>();
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("server_id", zoneId);
        map.put("server_name", zoneName);
        return map;
    }

    @Override
    public String toString() {
        // Prints the word RoleInfo followed by the map, in no fixed key order.
        return "RoleInfo" + getJson();
    }
}
