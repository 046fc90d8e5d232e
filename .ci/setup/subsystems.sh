# subsystems: the sign-in services' tests need a PostgreSQL database (127.0.0.1:55432, database,
# user and password "mft"; connections over TCP check the password) and an SMB server for NTLM
# (Samba on 127.0.0.1:445, workgroup MFT, user alice / alice-pw).
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql samba >/dev/null
subsystems_dir=/tmp/subsystems-servers
rm -rf "$subsystems_dir" && mkdir -p "$subsystems_dir/pg" "$subsystems_dir/smb"
chown postgres "$subsystems_dir/pg"
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
su postgres -c "$pg_bin/initdb -D $subsystems_dir/pg/data --auth-local=trust --auth-host=scram-sha-256 -U postgres" >/dev/null
su postgres -c "$pg_bin/pg_ctl -D $subsystems_dir/pg/data -o '-h 127.0.0.1 -p 55432 -k $subsystems_dir/pg' -l $subsystems_dir/pg/log -w start" >/dev/null
psql -h "$subsystems_dir/pg" -p 55432 -U postgres -q -c "CREATE USER mft PASSWORD 'mft'" -c "CREATE DATABASE mft OWNER mft"
smb_dir=$subsystems_dir/smb
mkdir -p "$smb_dir/private" "$smb_dir/lock" "$smb_dir/state" "$smb_dir/cache" "$smb_dir/pid"
cat > "$smb_dir/smb.conf" <<CONF
[global]
  workgroup = MFT
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  ntlm auth = yes
  private dir = $smb_dir/private
  lock directory = $smb_dir/lock
  state directory = $smb_dir/state
  cache directory = $smb_dir/cache
  pid directory = $smb_dir/pid
  log file = $smb_dir/log
  passdb backend = tdbsam:$smb_dir/private/passdb.tdb
CONF
id alice >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin alice
printf 'alice-pw\nalice-pw\n' | smbpasswd -c "$smb_dir/smb.conf" -s -a alice >/dev/null
smbd -s "$smb_dir/smb.conf" -D
