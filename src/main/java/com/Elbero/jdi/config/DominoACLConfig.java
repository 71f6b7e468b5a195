/*
 * Properties-backed ACL configuration that passes its filename, defaults or autoReload flag
 * unchanged to the matching PersistentProperties constructor.
 */
package com.Elbero.jdi.config;

import com.Elbero.util.PersistentProperties;

import java.util.Properties;

public class DominoACLConfig extends PersistentProperties {
   public DominoACLConfig() {
   	    super();
   }
   
   public DominoACLConfig(String filename) {
   	   super(filename);
   }
   
   public DominoACLConfig(String filename, Properties defaults) {
   	   super(filename, defaults);
   }
   
   public DominoACLConfig(String filename, boolean autoReload) {
   	   super(filename, autoReload);
   }
   
   public DominoACLConfig(Properties defaults) {
   	   super(defaults);
   }
}
