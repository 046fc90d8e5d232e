# server: the JDBC data store, DB audit log and service-test jobs need a PostgreSQL database
# (127.0.0.1:55433, database "mftserver", user and password "mft"; the tests read
# -Dmft.test.pg.url/-Dmft.test.pg.user/-Dmft.test.pg.password where these differ).
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
server_pg=/tmp/server-pg
rm -rf "$server_pg" && mkdir -p "$server_pg" && chown postgres "$server_pg"
server_pg_bin=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
su postgres -c "$server_pg_bin/initdb -D $server_pg/data -A trust -U postgres" >/dev/null
su postgres -c "$server_pg_bin/pg_ctl -D $server_pg/data -o '-h 127.0.0.1 -p 55433 -k $server_pg' -l $server_pg/log -w start" >/dev/null
psql -h 127.0.0.1 -p 55433 -U postgres -q -c "CREATE USER mft PASSWORD 'mft'" -c "CREATE DATABASE mftserver OWNER mft"
