package com.Elbero.jdi.server.monitors;

import java.util.Properties;

/**
 * Two-way task-name table that maps short names to display names and display names back to short
 * names.
 */
public class TasksProperties extends Properties {

	public TasksProperties() {
		super();
/*
 * Task aliases are loaded from the file named by cfg.domino5tasks
 * and the mapping is then reversed, so both short names and full names resolve.
 * If the file cannot be read, built-in defaults are used.
 */
		try {
			load(new java.io.FileInputStream(com.Elbero.util.Props.getString("cfg.domino5tasks")));
			//this piece of code relies on fact that Enumeration can be expanded while enumerating
			for (java.util.Enumeration e=keys(); e.hasMoreElements(); ) {
				String k = (String)e.nextElement();
				// Each entry gets its reverse, so "http=HTTP Web Server" also adds "HTTP Web
				// Server" -> "http". A value equal to an existing key overwrites that key's entry.
				put(get(k), k);
			}
		}
		catch (java.io.IOException e) {
			// If load fails midway, entries already read stay alongside these defaults.
			put("adminp", "Administration Process");
			put("amgr", "Agent Manager");
			put("billing", "Billing");
			put("calconn", "Calendar Connector");
			put("cladmin", "Cluster Admin");
			put("cldbdir", "Cluster Database");
			put("clrepl", "Cluster Replicatior");
			put("diiop", "DIIOP Server");
			put("dircat", "Directory Cataloger");
			put("dols", "DOLS");
			put("domidx", "Domain Indexer");
			put("event", "Event Monitor");
			put("http", "HTTP Web Server");
			put("imap", "IMAP Server");
			put("ispy", "ISpy");
			put("ldap", "LDAP Server");
			put("mtc", "MT Collector");
			put("pop3", "POP3 Server");
			put("replica", "Replicator");
			put("report", "Report");
			put("router", "Router");
			put("sched", "Schedule Manager");
			put("stats", "Stats");
			put("web", "WEB Retriever");
			put("maps", "Maps Extractor");

			// Display names must match the forward entries exactly, spelling included, because
			// names read from the console are looked up by them.
			put("Administration Process", "adminp");
			put("Agent Manager", "amgr");
			put("Billing", "billing");
			put("Calendar Connector", "calconn");
			put("Cluster Admin", "cladmin");
			put("Cluster Database", "cldbdir");
			put("Cluster Replicatior", "clrepl");
			put("DIIOP Server", "diiop");
			put("Directory Cataloger", "dircat");
			put("DOLS", "dols");
			put("Domain Indexer", "domidx");
			put("Event Monitor", "event");
			put("HTTP Web Server", "http");
			put("IMAP Server", "imap");
			put("ISpy", "ispy");
			put("LDAP Server", "ldap");
			put("MT Collector", "mtc");
			put("POP3 Server", "pop3");
			put("Replicator", "replica");
			put("Report", "report");
			put("Router", "router");
			put("Schedule Manager", "sched");
			put("Stats", "stats");
			put("WEB Retriever", "web");
			put("Maps Extractor", "maps");
		}
	}
}
