/*
 * Detects edits to configuration files by keeping a baseline per setting key in this Properties
 * object itself. A baseline is either a parsed Properties snapshot of the file, stored with put,
 * or a decimal CRC32 string, stored with setProperty. computeAllCRCs reads the current paths from
 * Props and records the baselines. anyCriticalFileChanged later re-reads each file, compares it
 * with its baseline and stops at the first difference. Snapshots compare only keys and values, so
 * comment or line-order edits do not count, while a CRC covers every byte.
 */
package com.Elbero.jdi.config;

import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * String and Properties values share one table: getProperty sees only the CRC strings, and get
 * sees both. A CRC and a snapshot stored under the same key overwrite each other.
 */
public class ConfigFilesCRCManager extends Properties {
   public ConfigFilesCRCManager() {}
   
   /**
    * Paths are re-read from Props on every call, so a changed path setting compares the new file
    * against the old file's baseline. cfg.exec.commands and cfg.partitions get baselines in
    * computeAllCRCs but are not checked here. A file that has a baseline but cannot be opened
    * raises IOException rather than counting as changed.
    */
   public boolean anyCriticalFileChanged() throws IOException {
   	   if(propertiesFileChanged("cfg.file", Props.getString("cfg.file"))) {
   	   	   log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.file") + " file changed.");
   	   	   return true;
   	   }
   	   if(propertiesFileChanged("cfg.ipconfig", Props.getString("cfg.ipconfig"))) {
   	   	   log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.ipconfig") + " file changed.");
   	   	   return true;
   	   }
   	   if(propertiesFileChanged("cfg.users", Props.getString("cfg.users"))) {
   	   	   log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.users") + " file changed.");
   	   	   return true;
   	   }
   	   if(propertiesFileChanged("cfg.group", Props.getString("cfg.group"))) {
   	   	   log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.group") + " file changed.");
   	   	   return true;
   	   }
   	   if(propertiesFileChanged("cfg.acl", Props.getString("cfg.acl"))) {
   	   	   log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.acl") + " file changed.");
   	   	   return true;
   	   }
     if(propertiesFileChanged("cfg.ssl", Props.getString("cfg.ssl"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.ssl") + " file changed.");
         return true;
     }

     if(propertiesFileChanged("cfg.unid", Props.getString("cfg.unid"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.unid") + " file changed.");
         return true;
     }

     if(propertiesFileChanged("cfg.email", Props.getString("cfg.email"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.email") + " file changed.");
         return true;
     }

     if(propertiesFileChanged("cfg.aging", Props.getString("cfg.aging"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("cfg.aging") + " file changed.");
         return true;
     }

     // A CRC check is used here because computeAllCRCs stores CRCs, not snapshots, for both SSL
     // stores. A snapshot check would find no baseline and report no change.
     if(fileChanged("ssl.keystore", Props.getString("ssl.keystore"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("ssl.keystore") + " file changed.");
         return true;
     }

     if(fileChanged("ssl.truststore", Props.getString("ssl.truststore"))) {
         log.warn("ConfigFilesCRCManager.anyCriticalFileChange(): " + Props.getString("ssl.truststore") + " file changed.");
         return true;
     }
   	   
   	   return false;
   }
   
   /**
    * Uses paths from the given Properties, logs nothing, and checks all eleven keys by snapshot,
    * including the two SSL stores.
    */
   private boolean anyCriticalFileChanged(Properties props) throws IOException {
   	   if(propertiesFileChanged("cfg.file", props.getProperty("cfg.file")))
          return true;
   	   
   	   if(propertiesFileChanged("cfg.ipconfig", props.getProperty("cfg.ipconfig")))
          return true;
   	   
   	   if(propertiesFileChanged("cfg.users", props.getProperty("cfg.users")))
          return true;
   	   
   	   if(propertiesFileChanged("cfg.group", props.getProperty("cfg.group")))
          return true;
   	   
   	   if(propertiesFileChanged("cfg.acl", props.getProperty("cfg.acl")))
          return true;

      if(propertiesFileChanged("cfg.ssl", props.getProperty("cfg.ssl")))
           return true;

      if(propertiesFileChanged("cfg.unid", props.getProperty("cfg.unid")))
           return true;

      if(propertiesFileChanged("cfg.email", props.getProperty("cfg.email")))
           return true;

      if(propertiesFileChanged("cfg.aging", props.getProperty("cfg.aging")))
           return true;

      if(propertiesFileChanged("ssl.keystore", props.getProperty("ssl.keystore")))
           return true;

      if(propertiesFileChanged("ssl.truststore", props.getProperty("ssl.truststore")))
           return true;

   	   return false;
   }
   
   /**
    * Covers thirteen keys from the given paths. It adds cfg.partitions and cfg.exec.commands, and
    * compares cfg.ipconfig and the SSL stores by CRC.
    */
   private boolean anyFileChanged(Properties props) throws IOException {
   	   if(propertiesFileChanged("cfg.file", props.getProperty("cfg.file")))
   	   	   return true;
   	   
   	   if(propertiesFileChanged("cfg.partitions", props.getProperty("cfg.partitions")))
   	   	   return true;
   	   
   	   if(fileChanged("cfg.ipconfig", props.getProperty("cfg.ipconfig")))
   	   	   return true;
   	   
   	   if(propertiesFileChanged("cfg.users", props.getProperty("cfg.users")))
   	   	   return true;
   	   
   	   if(propertiesFileChanged("cfg.group", props.getProperty("cfg.group")))
   	   	   return true;
   	   
   	   if(propertiesFileChanged("cfg.acl", props.getProperty("cfg.acl")))
   	   	   return true;
   	   
       if(propertiesFileChanged("cfg.exec.commands", props.getProperty("cfg.exec.commands")))
       	   return true;

        if(propertiesFileChanged("cfg.ssl", props.getProperty("cfg.ssl")))
          return true;

        if(propertiesFileChanged("cfg.unid", props.getProperty("cfg.unid")))
          return true;

        if(propertiesFileChanged("cfg.email", props.getProperty("cfg.email")))
          return true;

        if(propertiesFileChanged("cfg.aging", props.getProperty("cfg.aging")))
          return true;

        if(fileChanged("ssl.keystore", props.getProperty("ssl.keystore")))
           return true;

        if(fileChanged("ssl.truststore", props.getProperty("ssl.truststore")))
           return true;


   	   return false;
   }
   
   /**
    * Each call replaces earlier baselines. If a file cannot be read, the IOException ends the run,
    * and the keys after it keep their old baselines.
    */
   public void computeAllCRCs() throws IOException {
   	   setPCRC("cfg.file", updatePCRC(Props.getString("cfg.file")));
   	   setPCRC("cfg.ipconfig", updatePCRC(Props.getString("cfg.ipconfig")));
   	   setPCRC("cfg.users", updatePCRC(Props.getString("cfg.users")));
   	   setPCRC("cfg.group", updatePCRC(Props.getString("cfg.group")));
   	   setPCRC("cfg.acl", updatePCRC(Props.getString("cfg.acl")));
       setPCRC("cfg.ssl", updatePCRC(Props.getString("cfg.ssl")));
       setPCRC("cfg.unid", updatePCRC(Props.getString("cfg.unid")));
       setPCRC("cfg.email", updatePCRC(Props.getString("cfg.email")));
       setPCRC("cfg.aging", updatePCRC(Props.getString("cfg.aging")));
   	   setCRC("cfg.exec.commands", updateCRC(Props.getString("cfg.exec.commands"), true));
   	   setCRC("cfg.partitions", updateCRC(Props.getString("cfg.partitions")));

       setCRC("ssl.keystore", updateCRC(Props.getString("ssl.keystore")));
       setCRC("ssl.truststore", updateCRC(Props.getString("ssl.truststore")));

   }
   
   /**
    * Stores only CRC strings, so getPCRC returns null for these keys afterwards.
    */
   private void computeAllCRCs(Properties props) throws IOException {
   	   setCRC("cfg.file", updateCRC(props.getProperty("cfg.file"), true));
   	   setCRC("cfg.partitions", updateCRC(props.getProperty("cfg.partitions"), true));
   	   setCRC("cfg.ipconfig", updateCRC(props.getProperty("cfg.ipconfig"), true));
   	   setCRC("cfg.users", updateCRC(props.getProperty("cfg.users"), true));
   	   setCRC("cfg.group", updateCRC(props.getProperty("cfg.group"), true));
   	   setCRC("cfg.acl", updateCRC(props.getProperty("cfg.acl"), true));
   	   setCRC("cfg.exec.commands", updateCRC(props.getProperty("cfg.exec.commands")));
       setCRC("cfg.ssl", updateCRC(props.getProperty("cfg.ssl"), true));
       setCRC("cfg.unid", updateCRC(props.getProperty("cfg.unid"), true));
       setCRC("cfg.email", updateCRC(props.getProperty("cfg.email"), true));
       setCRC("cfg.aging", updateCRC(props.getProperty("cfg.aging"), true));
       setCRC("ssl.keystore", updateCRC(props.getProperty("ssl.keystore")));
       setCRC("ssl.truststore", updateCRC(props.getProperty("ssl.truststore")));

   }
   
   /**
    * With nothing stored, getCRC gives 0, so the file counts as changed unless its CRC happens to
    * be 0.
    */
   public boolean fileChanged(String property, String filename) throws IOException {
   	   if(getCRC(property) != updateCRC(filename))
   	   	   return true;
   	   else
   	   	   return false;
   }
   
   /**
    * Returns 0 when no CRC was recorded and also when the key holds a snapshot, because
    * getProperty ignores non-String values.
    */
   public long getCRC(String property) {
   	   if(getProperty(property) != null) {
   	   	   return Long.parseLong(getProperty(property));
   	   }
   	   
   	   return 0;
   }
   
   public Properties getPCRC(String property) {
   	   if(get(property) != null && get(property) instanceof Properties) {
   	   	   return (Properties)get(property);
   	   }
   	   else
   	   	 return null;
   }
   
   /**
    * With no snapshot stored, this returns false without opening the file. Equal entry counts plus
    * every old key matching imply identical key sets. Example: old {a=1,b=2} against new {a=1,b=3}
    * has size 2 on both sides, and key b differs, so the result is true. Old {a=1} against new
    * {a=1,c=5} fails the size test.
    */
   public boolean propertiesFileChanged(String property, String filename) throws IOException {
   	 Properties pcrc = getPCRC(property);
   	 if(pcrc != null) {
   	 	Properties npcrc = updatePCRC(filename);
   	 	if( pcrc.size() != npcrc.size() )
   	 	   return true;
   	 	Enumeration keys = pcrc.keys();
   	 	while(keys.hasMoreElements()) {
   	 		String key = (String)keys.nextElement();
   	 		String prop = pcrc.getProperty(key);
   	 		String nprop = npcrc.getProperty(key);
   	 		if(prop != null && nprop != null && !prop.equals(nprop))
   	 		   return true;
   	 		else if(prop == null)
   	 	       return true;
   	 		else if(nprop == null)
   	 	       return true;
   	 	}
   	 }
   	 return false;
   }
   
   /**
    * A CRC32 value is 0 to 4294967295, so the decimal string always parses back as a long in
    * getCRC.
    */
   public void setCRC(String property, long crc) {
   	   setProperty(property, crc+"");
   }
   
   public void setPCRC(String property, Properties pcrc) {
   	   put(property, pcrc);
   }
   
   /**
    * Only the bytes each read returned are fed in, so a short final chunk adds no stale buffer
    * bytes. The caller owns and closes the stream.
    */
   public long updateCRC(InputStream input) throws IOException {
   	   byte buffer[] = new byte[256];
   	   int read = 0;
   	   CRC32 crc = new CRC32();
   	   for(read = input.read(buffer);read >= 0;read = input.read(buffer)) {
   	   	   crc.update(buffer, 0, read);
   	   }
   	   return crc.getValue();
   }
   
   /**
    * In the comment-skipping path, text is decoded and re-encoded with the platform default
    * charset. readLine drops each line ending, so CRLF and LF versions of a file give the same
    * CRC. A '#' after leading spaces, or a '!' comment, is still counted.
    */
   public long updateCRC(InputStream input, boolean ignorecomments) throws IOException {
   	   if(!ignorecomments)
          return updateCRC(input);
       else {
       	   int read = 0;
       	   CRC32 crc = new CRC32();
       	   BufferedReader br = new BufferedReader(new InputStreamReader(input));
       	   String line = br.readLine();
       	   
       	   // checksum every line that is not a '#' comment, each followed by a newline
       	   while(line != null) {
       	   	 if(!line.startsWith("#")) {
       	   	   byte buffer[] = line.getBytes();
       	   	   crc.update(buffer, 0, buffer.length);
       	   	   crc.update('\n');
       	   	 }
       	   	 line = br.readLine();
       	   }
       	   return crc.getValue();
       }
   }
   
   /**
    * try-with-resources closes the file even when reading throws. A missing file raises
    * FileNotFoundException.
    */
   public long updateCRC(String filename) throws IOException {
   	   try (FileInputStream input = new FileInputStream(filename)) {
   	   	   return updateCRC(input);
   	   }
   }
   
   public long updateCRC(String filename, boolean ignorecomments) throws IOException {
   	   try (FileInputStream input = new FileInputStream(filename)) {
   	   	   return updateCRC(input, ignorecomments);
   	   }
   }
   
   /**
    * The snapshot holds keys and values after Properties.load has processed escapes, continuations
    * and comments. The stream is left open.
    */
   public Properties updatePCRC(InputStream input ) throws IOException {
   	 Properties props = new Properties();
   	 props.load(input);
   	 return props;
   }
   
   public Properties updatePCRC(String filename) throws IOException {
   	 try (FileInputStream input = new FileInputStream(filename)) {
   	 	return updatePCRC(input);
   	 }
   }
}
