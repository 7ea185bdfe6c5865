#!/bin/bash
# Installs MariaDB from Debian's packages where it is absent, starts it on 127.0.0.1:3306, and
# (re)creates the database (funcpub, or $FUNCPUB_DB) and its user from src/main/resources/schema.sql.
# Safe to run twice: the database is dropped and loaded again.
set -e
DB=${FUNCPUB_DB:-funcpub}
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -u root <<SQL
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'funcpub'@'127.0.0.1' IDENTIFIED BY 'funcpub';
CREATE USER IF NOT EXISTS 'funcpub'@'localhost' IDENTIFIED BY 'funcpub';
GRANT ALL PRIVILEGES ON \`funcpub%\`.* TO 'funcpub'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`funcpub%\`.* TO 'funcpub'@'localhost';
SQL
mariadb -u root $DB < src/main/resources/schema.sql
echo "database $DB ready on 127.0.0.1:3306"
