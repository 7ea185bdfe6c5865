-- funcpub schema and seed data (MariaDB). Loaded by scripts/db.sh into a new database.

CREATE TABLE sys_sequence (
  seqname VARCHAR(64) PRIMARY KEY,
  seqvalue BIGINT NOT NULL
);

CREATE TABLE pcmc_corp (
  corpcode VARCHAR(20) PRIMARY KEY,
  corpname VARCHAR(100),
  disable CHAR(1) DEFAULT '0',
  corp_indexlogo LONGBLOB
);

CREATE TABLE sys_pub_para (
  paracode VARCHAR(64) PRIMARY KEY,
  paraname VARCHAR(200),
  paravalue VARCHAR(500),
  valuetype VARCHAR(10),
  remark VARCHAR(500)
);

-- dictionaries: subsystem, type, key, name
CREATE TABLE knp_para (
  subscd VARCHAR(20) NOT NULL,
  paratp VARCHAR(40) NOT NULL,
  paracd VARCHAR(40) NOT NULL,
  parana VARCHAR(200),
  paraam VARCHAR(500),
  sortno INT DEFAULT 0,
  PRIMARY KEY (subscd, paratp, paracd)
);

CREATE TABLE pcmc_dept (
  deptid BIGINT PRIMARY KEY,
  corpcode VARCHAR(20),
  deptcode VARCHAR(40),
  deptname VARCHAR(200),
  pdeptid BIGINT,
  levelp VARCHAR(10),
  linkman VARCHAR(100),
  phone VARCHAR(40),
  remark VARCHAR(500),
  brsmna VARCHAR(100),
  flag VARCHAR(10),
  orgtype VARCHAR(10),
  orgseq VARCHAR(20),
  disable CHAR(1) DEFAULT '0',
  areano VARCHAR(20),
  orgcode VARCHAR(40)
);

CREATE TABLE pcmc_user (
  userid BIGINT PRIMARY KEY,
  usercode VARCHAR(40) NOT NULL,
  username VARCHAR(100),
  userpwd VARCHAR(64),
  corpcode VARCHAR(20),
  deptid BIGINT,
  phone VARCHAR(40),
  email VARCHAR(100),
  pagesize BIGINT,
  menutype VARCHAR(10),
  disable CHAR(1) DEFAULT '0',
  frozen CHAR(1) DEFAULT '0',
  remark VARCHAR(500),
  skinname VARCHAR(40),
  defaultrole BIGINT,
  i18ncode VARCHAR(10),
  lastuppsdate DATETIME,
  UNIQUE KEY uk_user (corpcode, usercode)
);

CREATE TABLE pcmc_user_role (
  userid BIGINT NOT NULL,
  roleid BIGINT NOT NULL,
  PRIMARY KEY (userid, roleid)
);

CREATE TABLE pcmc_user_login (
  lognid INT AUTO_INCREMENT PRIMARY KEY,
  userid BIGINT,
  lognip VARCHAR(40),
  logntp CHAR(1),
  logndt DATETIME,
  lognst CHAR(1),
  erorno INT,
  ulokid BIGINT,
  uloktm DATETIME
);

CREATE TABLE pcmc_user_password_h (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corpcode VARCHAR(20),
  usercode VARCHAR(40),
  userpwd VARCHAR(64),
  startdate DATETIME,
  enddate DATETIME
);

-- seed data
INSERT INTO pcmc_corp (corpcode, corpname, disable) VALUES ('0000', '默认法人', '0');

INSERT INTO sys_pub_para (paracode, paraname, paravalue, valuetype, remark) VALUES
  ('limitedDays', '密码有效期(天)', '90', 'S', '-1 不检查'),
  ('allowSamePwd', '新密码不能与最近几次密码相同', '3', 'S', '0 不检查'),
  ('loginPasswordEncryptType', '登录密码加密方式', '', 'S', '空为md5加用户代码'),
  ('isloginverify', '启用登录锁定', '1', 'S', '0 不启用'),
  ('loginchance', '锁定前允许的错误密码次数', '3', 'S', NULL),
  ('autounlock', '自动解锁时间(秒)', '1800', 'S', '-1 不自动解锁');

INSERT INTO knp_para (subscd, paratp, paracd, parana, sortno) VALUES
  ('pcmc', 'skintype', 'default', '默认', 1),
  ('pcmc', 'skintype', 'blue', '蓝色', 2),
  ('pcmc', 'skintype', 'green', '绿色', 3);

INSERT INTO pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, disable, areano, orgcode) VALUES
  (1, '0000', '0001', '总行', -1, '1', '0', '110000', '0001');

-- admin / admin123 and user01 / user123 (stored as md5(usercode + md5(password)))
INSERT INTO pcmc_user (userid, usercode, username, userpwd, corpcode, deptid, disable, frozen, skinname, defaultrole, lastuppsdate) VALUES
  (1, 'admin', '系统管理员', '4d1ff0386c1933bcb68ad517a6573d1e', '0000', 1, '0', '0', 'default', NULL, NOW()),
  (2, 'user01', '普通用户', 'c01de49d22e92e5e87949f37568f7a7a', '0000', 1, '0', '0', 'default', NULL, NOW());

-- files received from the client (jraf BimisFile)
CREATE TABLE sys_file (
  fileid BIGINT PRIMARY KEY,
  filename VARCHAR(200),
  fileext VARCHAR(20),
  filedata LONGBLOB
);

-- priv
CREATE TABLE IF NOT EXISTS pcmc_subsys (subsysid BIGINT PRIMARY KEY);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS shortname VARCHAR(40);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS enname VARCHAR(100);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS cnname VARCHAR(100);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS imgurl VARCHAR(200);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS linkurl VARCHAR(200);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS pubinfourl VARCHAR(200);
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS orderidx BIGINT;
ALTER TABLE pcmc_subsys ADD COLUMN IF NOT EXISTS issystem CHAR(1);
CREATE TABLE IF NOT EXISTS pcmc_role (roleid BIGINT PRIMARY KEY);
ALTER TABLE pcmc_role ADD COLUMN IF NOT EXISTS rolename VARCHAR(100);
ALTER TABLE pcmc_role ADD COLUMN IF NOT EXISTS subsysid BIGINT;
ALTER TABLE pcmc_role ADD COLUMN IF NOT EXISTS deptid BIGINT;
ALTER TABLE pcmc_role ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);
CREATE TABLE IF NOT EXISTS pcmc_dept_manager (manager_id BIGINT PRIMARY KEY);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS deptcode VARCHAR(40);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS usercode VARCHAR(40);
ALTER TABLE pcmc_dept_manager ADD COLUMN IF NOT EXISTS corpcode VARCHAR(20);

-- resources (resctp: 1 department, 2 sheet, 5 document ...), resource groups, group members
CREATE TABLE IF NOT EXISTS sys_base_resc (
  rescid BIGINT PRIMARY KEY,
  resctp VARCHAR(10),
  subsys BIGINT,
  resccd VARCHAR(100),
  rescna VARCHAR(200),
  menuid BIGINT,
  begndt DATETIME,
  matudt DATETIME,
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_base_rsgp (
  rsgpid BIGINT PRIMARY KEY,
  rsgpna VARCHAR(200),
  resctp VARCHAR(10),
  subsys BIGINT,
  corpcode VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS sys_base_rsgr (
  rsgpid BIGINT NOT NULL,
  rescid BIGINT NOT NULL,
  PRIMARY KEY (rsgpid, rescid)
);
-- grants: scgptp 1 resource / 2 group (scgpid), privtp 1 user / 2 role (rlusid)
CREATE TABLE IF NOT EXISTS sys_base_rspr (
  rsprid BIGINT PRIMARY KEY,
  scgptp CHAR(1),
  scgpid BIGINT,
  privtp CHAR(1),
  rlusid BIGINT
);
-- users' resources, directly or through their roles, resources and groups
CREATE OR REPLACE VIEW v_bdss_resc AS
  SELECT r.rescid, r.subsys, r.resctp, r.resccd, r.rescna, u.userid
  FROM sys_base_resc r JOIN sys_base_rspr p ON p.scgptp = '1' AND p.scgpid = r.rescid
  JOIN pcmc_user u ON (p.privtp = '1' AND p.rlusid = u.userid)
    OR (p.privtp = '2' AND EXISTS (SELECT 1 FROM pcmc_user_role ur WHERE ur.userid = u.userid AND ur.roleid = p.rlusid))
  UNION
  SELECT r.rescid, r.subsys, r.resctp, r.resccd, r.rescna, u.userid
  FROM sys_base_resc r JOIN sys_base_rsgr g ON g.rescid = r.rescid
  JOIN sys_base_rspr p ON p.scgptp = '2' AND p.scgpid = g.rsgpid
  JOIN pcmc_user u ON (p.privtp = '1' AND p.rlusid = u.userid)
    OR (p.privtp = '2' AND EXISTS (SELECT 1 FROM pcmc_user_role ur WHERE ur.userid = u.userid AND ur.roleid = p.rlusid));

INSERT IGNORE INTO pcmc_subsys (subsysid, shortname, enname, cnname, orderidx, issystem) VALUES
  (1, 'pcmc', 'pcmc', '公共管理', 1, '1'),
  (2, 'bdss', 'bdss', '数据服务', 2, '0');
INSERT IGNORE INTO pcmc_role (roleid, rolename, subsysid, deptid, corpcode) VALUES
  (1, '系统管理员', 1, 1, '0000'),
  (2, '业务员', 1, 1, '0000');
INSERT IGNORE INTO pcmc_user_role (userid, roleid) VALUES (1, 1), (2, 2);
-- the module's own SQL names it in capitals (SysResourseGrActor); on a case-sensitive server the same table
CREATE OR REPLACE VIEW SYS_BASE_RSPR AS SELECT * FROM sys_base_rspr;
-- roles: roletp 1 system administrator (of every subsystem), 2 administrator of its subsystem
ALTER TABLE pcmc_role ADD COLUMN IF NOT EXISTS roletp VARCHAR(10);
UPDATE pcmc_role SET roletp = '1' WHERE roleid = 1 AND roletp IS NULL;
-- privileges of the configured types (oprconfig/<subsys>-sysconfig.xml) assigned to users or roles
CREATE TABLE IF NOT EXISTS sys_priv_assign (
  priv_code VARCHAR(100) NOT NULL,
  assignee VARCHAR(100) NOT NULL,
  corpcode VARCHAR(20) NOT NULL,
  subsys_code VARCHAR(40) NOT NULL DEFAULT '',
  priv_type VARCHAR(40) NOT NULL DEFAULT '',
  PRIMARY KEY (priv_code, assignee, corpcode, subsys_code, priv_type)
);
