/*
 * Holds a role name, read from Parse key "roleName" when Constants.isParse is true and otherwise
 * from the field filled by JSON key "role".
 */
package com.garratia.bolla.model.datastructures;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.Constants;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Role")
public class Role extends ParseObject {

    public static final String ROLE_WRITE = "write";

    public static final String ROLE_READ = "read";

    @SerializedName("role")
    private String roleName;

    public String getRoleName() {
        return Constants.isParse ? getString("roleName") : roleName ;
    }

}
