#!/bin/sh
# Stand-in for dusetup.sh, the Domino host's script (pm.setup.user) that makes the OS user of a
# new partition and its folders. Run as root by the partition maker (UnixPartitionMaker):
#   dusetup.sh <osuser> <password> <home/> <data/>
# Makes the folder <home/><data/> owned by <osuser>; exits 9 when the user already exists,
# otherwise creates the user (home <home/>, password <password>) first and exits 0.
[ $# -eq 4 ] || { echo "usage: $0 <osuser> <password> <home/> <data/>" >&2; exit 1; }
user=$1 pass=$2 home=$3 data=$4
code=0
if id -u "$user" >/dev/null 2>&1; then
	echo "dusetup: user $user exists"
	code=9
else
	useradd -m -d "${home%/}" -s /bin/sh "$user" || exit 1
	echo "$user:$pass" | chpasswd || exit 1
	echo "dusetup: user $user created, home $home"
fi
install -d -o "$user" -g "$(id -gn "$user")" "$home$data" || exit 1
echo "dusetup: folder $home$data ready"
exit $code
