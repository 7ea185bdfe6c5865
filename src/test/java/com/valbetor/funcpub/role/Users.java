package com.valbetor.funcpub.role;

import static com.valbetor.funcpub.Packages.execute;

/** Puts the seed users back as schema.sql has them (other tests may leave them changed). */
class Users {
	static void reset() throws Exception {
		execute("update pcmc_user set frozen = '0', disable = '0', lastuppsdate = now(), defaultrole = null, userpwd = case userid"
				+ " when 1 then '4d1ff0386c1933bcb68ad517a6573d1e' else 'c01de49d22e92e5e87949f37568f7a7a' end where userid in (1, 2)");
		execute("delete from pcmc_user_login where userid in (1, 2)");
	}
}
