function query() {}
