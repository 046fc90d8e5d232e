# subsystems: the sign-in services' tests need a PostgreSQL database (127.0.0.1:55432, database,
# user and password "mft") and an LDAP directory (slapd on 127.0.0.1:3890, suffix dc=mft,dc=test,
# manager cn=admin,dc=mft,dc=test / secret, user uid=alice,ou=people,dc=mft,dc=test / alice-pw).
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql slapd ldap-utils >/dev/null
subsystems_dir=/tmp/subsystems-servers
rm -rf "$subsystems_dir" && mkdir -p "$subsystems_dir/pg" "$subsystems_dir/ldap"
chown postgres "$subsystems_dir/pg"
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
su postgres -c "$pg_bin/initdb -D $subsystems_dir/pg/data -A trust -U postgres" >/dev/null
su postgres -c "$pg_bin/pg_ctl -D $subsystems_dir/pg/data -o '-h 127.0.0.1 -p 55432 -k $subsystems_dir/pg' -l $subsystems_dir/pg/log -w start" >/dev/null
psql -h 127.0.0.1 -p 55432 -U postgres -q -c "CREATE USER mft PASSWORD 'mft'" -c "CREATE DATABASE mft OWNER mft"
cat > "$subsystems_dir/ldap/slapd.conf" <<CONF
include /etc/ldap/schema/core.schema
include /etc/ldap/schema/cosine.schema
include /etc/ldap/schema/inetorgperson.schema
include /etc/ldap/schema/nis.schema
modulepath /usr/lib/ldap
moduleload back_mdb
pidfile $subsystems_dir/ldap/slapd.pid
database mdb
suffix "dc=mft,dc=test"
rootdn "cn=admin,dc=mft,dc=test"
rootpw secret
directory $subsystems_dir/ldap
CONF
slapd -f "$subsystems_dir/ldap/slapd.conf" -h ldap://127.0.0.1:3890/
sleep 1
ldapadd -x -H ldap://127.0.0.1:3890 -D cn=admin,dc=mft,dc=test -w secret >/dev/null <<LDIF
dn: dc=mft,dc=test
objectClass: dcObject
objectClass: organization
o: mft
dc: mft

dn: ou=people,dc=mft,dc=test
objectClass: organizationalUnit
ou: people

dn: uid=alice,ou=people,dc=mft,dc=test
objectClass: inetOrgPerson
uid: alice
cn: Alice
sn: Alice
userPassword: alice-pw
LDIF
