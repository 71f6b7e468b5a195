/*
 * Turns three Properties tables into security objects. getPrincipals makes a User for each key of
 * users and a Group, with its listed members, for each key of groups. getACLs uses that principal
 * map to build one Acl per key of acls from comma-separated name:rights pairs.
 */
package com.Elbero.jdi.config;

import com.Elbero.jdi.security.Acl;
import com.Elbero.jdi.security.AclEntry;
import com.Elbero.jdi.security.Group;
import com.Elbero.jdi.security.Permission;
import com.Elbero.jdi.security.User;

import java.security.Principal;
import com.Elbero.jdi.security.NotOwnerException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class ConfigManager {
   /**
    * Each pair yields two AclEntry objects for the principal: one holds the positive permissions
    * decoded from rights and the other the negative ones, and both are added as owner. Malformed
    * pairs, unknown names, non-numeric rights and NotOwnerException are skipped silently. An Acl
    * is stored even when it has no entries.
    */
   public static Hashtable getACLs(Properties users, Properties groups, Properties acls, Principal owner) {
   	   Hashtable _acls = new Hashtable();
   	   
   	   Hashtable principals = getPrincipals(users, groups);
   	   
   	   if(principals == null)
   	      return _acls;
   	   
   	   Enumeration acl_list = acls.keys();
   	   while( acl_list.hasMoreElements() ) {
   	   	   String aname = (String)acl_list.nextElement();
   	   	   String entries = acls.getProperty(aname);
   	   	   StringTokenizer st = new StringTokenizer(entries, ",");
   	   	   Acl acl = new Acl(aname, owner);
   	   	   
   	   	   while(st.hasMoreElements()) {
   	   	   	 // Names are not trimmed, but rights are. In "alice:7, bob:3" the second token is "
   	   	   	 // bob:3", and " bob" matches no principal.
   	   	   	 String userdata = st.nextToken();
   	   	   	 StringTokenizer ut = new StringTokenizer(userdata, ":");
   	   	   	 if(ut.countTokens() != 2)
   	   	   	  continue;
   	   	   	 try {
   	   	   	 	String uname = ut.nextToken();
   	   	   	 	if(principals.get(uname) == null)
   	   	   	 	   continue;
   	   	   	 	int rights = Integer.parseInt(ut.nextToken().trim());
   	   	   	 	Principal eowner = (Principal)principals.get(uname);
   	   	   	 	AclEntry positive = new AclEntry(eowner);
   	   	   	 	AclEntry negative = new AclEntry(eowner);
   	   	   	 	negative.setNegativePermissions();
   	   	   	 	Enumeration permissions = Permission.getPermissions(rights);
   	   	   	 	while(permissions.hasMoreElements()) {
   	   	   	 		Permission p = (Permission)permissions.nextElement();
   	   	   	 		if(p.isNegative())
   	   	   	 		   negative.addPermission(p);
   	   	   	 		else
   	   	   	 		   positive.addPermission(p);
   	   	   	 	}
   	   	   	 	acl.addEntry(owner, positive);
   	   	   	 	acl.addEntry(owner, negative);
   	   	   	 }
   	   	   	 catch(NumberFormatException e) {
   	   	   	 }
   	   	   	 catch(NotOwnerException e) {
   	   	   	 }
   	   	   }
   	   	 _acls.put(aname, acl);
   	   }
   	   
   	   return _acls;
   }
   
   /**
    * Members may name users or groups added earlier. Key enumeration order is unspecified, so a
    * group listing another group gets it only if that group was processed first.
    */
   public static Hashtable getPrincipals(Properties users, Properties groups) {
   	    Hashtable principals = new Hashtable();
   	    Enumeration user_list = users.keys();
   	    while( user_list.hasMoreElements() ) {
   	    	String uname = (String)user_list.nextElement();
   	        User user = new User(uname);
   	        principals.put(uname, user);
   	    }
   	    
   	    Enumeration group_list = groups.keys();
   	    while( group_list.hasMoreElements() ) {
   	    	String gname = (String) group_list.nextElement();
   	        // a group named like an existing user drops that user and is not created
   	        if( principals.get(gname) != null ) {
   	        	principals.remove(gname);
            }
            else {
            	
            	String gargs = groups.getProperty(gname);
            	if(gargs == null)
            	   return principals;
            	
            	StringTokenizer st = new StringTokenizer(gargs, ",");
            	Group group = new Group(gname);
            	
            	while(st.hasMoreTokens()) {
            		String uname = st.nextToken();
            		if(principals.get(uname) == null)
            	       continue;
            		group.addMember((Principal)principals.get(uname));
            	}
            	
            	principals.put(gname, group);
            }
   	    }
   	    
   	    return principals;
   }
}
