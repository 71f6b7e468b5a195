#!/bin/sh
# Stand-in for pm.sh, the Domino host's partition maker script (pm.setup.pm). The daemon's
# partition maker returns it as the command to run after dusetup.sh; callers run it through the
# text protocol (Gshell):
#   pm.sh <osuser> <password> <home/> <data/>
# Reads <home/><data/>pm.ini (written by the partition maker) and prepares the partition's data
# folder for the partition server: noteslog/ and a notes.ini with the server's name, address and
# ID files, all owned by <osuser>. Prints its progress; exits 1 when pm.ini is missing.
[ $# -eq 4 ] || { echo "usage: $0 <osuser> <password> <home/> <data/>" >&2; exit 1; }
user=$1 dir=$3$4
ini=${dir}pm.ini
[ -f "$ini" ] || { echo "pm: $ini not found"; exit 1; }
# value of a key of pm.ini (Java properties: drop the escapes)
get() { sed -n "s/^$1=//p" "$ini" | sed 's/\\\(.\)/\1/g'; }
echo "pm: preparing partition of $user in $dir"
mkdir -p "${dir}noteslog" || exit 1
server=$(get ini_first_server_name)
[ -n "$server" ] || server=$(get ini_additional_server_name)
{
	echo "Directory=${dir%/}"
	echo "ServerName=$server"
	echo "TCPIP_TcpIpAddress=0,$(get ini_server_ip_alias):0"
	echo "ServerKeyFileName=$(get ini_first_server_id_filename)$(get ini_additional_server_id_filename)"
	id=$(get ini_first_certifier_id_filename); [ -n "$id" ] && echo "CertifierIDFile=$id"
	id=$(get ini_first_admin_id_filename); [ -n "$id" ] && echo "AdminIDFile=$id"
	echo "Domain=$(get ini_first_domain_name)"
} > "${dir}notes.ini" || exit 1
chown -R "$user:$(id -gn "$user")" "$dir" || exit 1
echo "pm: notes.ini written for server $server"
echo "pm: partition of $user ready"
exit 0
