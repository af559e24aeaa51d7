-- PostgreSQL schema read by resources.db.DefaultGetAppConfigsProc and GetAppConfigsResultMapper.
-- An entry is meant for an app domain, else a country, else a language, else for all.

CREATE TABLE IF NOT EXISTS app_config (
    id                serial  PRIMARY KEY,
    app_domain_id     integer,
    key               text    NOT NULL,
    value             text,
    online_updateable boolean NOT NULL DEFAULT false,
    country_code      text,
    language_code     text
);

-- One row whose column app_configs holds the entries (all of them, or only the online-updateable
-- ones), each in the column order above.
CREATE OR REPLACE FUNCTION get_app_configs(p_only_online boolean)
    RETURNS TABLE (app_configs app_config[])
AS $$
    SELECT array_agg(c ORDER BY c.id) FROM app_config c WHERE NOT p_only_online OR c.online_updateable;
$$ LANGUAGE sql STABLE;
