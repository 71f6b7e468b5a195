/*
 * Appends and reads a file of partition settings, one key=value line per partition keyed by its
 * uid. addConfig writes a comma-separated record built from a PartitionConfig. loadConfig parses
 * each line with PartitionConfig.parseString and wraps the result in a DominoConfig under the same
 * key. The filename field, default domino.cfg, is used only by the no-argument loadConfig.
 */
package com.Elbero.jdi.config;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.util.log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class DominoConfigurator {
   private String filename = "domino.cfg";
   
   public DominoConfigurator() {
   	   this("domino.cfg");
   }
   
   public DominoConfigurator(String filename) {
   	   super();
   	   setFilename(filename);
   }
   
   /**
    * The file is opened in append mode and created if absent, so each call adds a line. On load, a
    * later line for the same uid replaces an earlier one. getIPAlias() must be non-null, and its
    * hostname array must hold at least two entries.
    */
   public void addConfig(String filename, PartitionConfig dominoConfig) throws IOException {
   	   if(filename == null)
   	   	   return;
   	    
   	   String uid = dominoConfig.getUid();
   	   String datadir = dominoConfig.getNotesdataPath();
   	   String password = dominoConfig.getPasswd();
   	   String shared_data_dir = dominoConfig.getSharedDirectory();
   	   long unid = dominoConfig.getPartitionUNID();
       int priority = dominoConfig.getPriority();
   	   boolean shared = false;

   	   if(dominoConfig.getPartitionType() == 1) {
   	   	  shared = true;
   	   }
   	   
   	   String ip = dominoConfig.getIPAlias().getIP();
   	   String hostname = dominoConfig.getIPAlias().getHostname()[1] ;
   	    
   	   if(uid == null || datadir == null)
   	   	   return;
   	   
   	   // An empty datadir, uid or password becomes a single space. A uid that is blank after
   	   // trimming ends the call without writing anything.
   	   if(datadir.length() == 0)
   	   	   datadir = " ";
   	   
   	   if(uid.length() == 0)
   	   	   uid = " ";
   	   
   	   if(password == null)
   	      password = " ";
   	   else if(password.length() == 0)
   	      password = " ";
   	   
   	   if(uid.trim().length() == 0)
   	   	   return;
   	   
   	   PrintWriter pw = new PrintWriter(new FileOutputStream(filename, true));

   	   // Partition type 1 selects the SHARED layout, which has eleven fields and ends with the
   	   // shared data dir. DEDICATED records have ten. A null shared dir leaves the file opened and
   	   // closed with nothing written.
   	   if(shared) {
   	   	  if(shared_data_dir == null) {
            log.err("DominoConfigurator.addConfig(): " + uid + " config NOT saved because the shared data dir is null.");
            pw.close();
            return;
          }

          if(shared_data_dir.length() == 0)
            shared_data_dir = " ";

          pw.println(uid + "=" + unid + "," + priority + "," + ip + "," + hostname + "," + uid + "," + dominoConfig.getStartupCmd() + "," + datadir + "," + password + "," + dominoConfig.getProcessPrefix() + "," + "SHARED," + shared_data_dir);
       	  log.msg("DominoConfigurator.addConfig(): " + uid + " config saved.");
       }
       else {
          pw.println(uid + "=" + unid + "," + priority + "," + ip+ "," + hostname + "," + uid + "," + dominoConfig.getStartupCmd() + "," + datadir + "," + password + "," + dominoConfig.getProcessPrefix() + "," + "DEDICATED");
       	  log.msg("DominoConfigurator.addConfig(): " + uid + " config saved.");
       }

   	   pw.close();
   }

   public int addConfig(String filename, Hashtable config, String id) {
   	   return 0;
   }
   
   public String getFilename() {
   	   return filename;
   }
   
   public Hashtable loadConfig() throws IOException {
   	   return loadConfig(getFilename());
   }
   
   public Hashtable loadConfig(String filename) throws IOException {
   	   Hashtable shash = new Hashtable();
   	   Properties config = new Properties();
   	   
   	   config.load(new FileInputStream(filename));
   	   
   	   Enumeration senum = config.keys();
   	   while(senum.hasMoreElements()) {
   	   	   String key = (String)senum.nextElement();
   	   	   // Lines that parseString rejects with null are skipped.
   	   	   PartitionConfig pc = PartitionConfig.parseString(key, (String)config.get(key));
   	   	   
   	   	   if(pc == null)
   	   	      continue;

           shash.put(key, new DominoConfig(pc));
   	   }
   	   
   	   return shash;
   }
   
   public int reloadConfig(String filename, Hashtable config, String id) {
   	   return 0;
   }
   
   public int removeConfig(String filename, Hashtable config, String id) throws IOException {
   	   return 0;
   }


   public int saveConfig(String filename, Hashtable config) {
   	   return 0;
   }
   
   public void setFilename(String newFilename) {
   	   filename = newFilename;
   }
   
   public int updateConfig(String filename, Hashtable config, String id) {
   	   return 0;
   }
}
