CREATE TABLE IF NOT EXISTS measure_point (
    id TEXT PRIMARY KEY,
    protocol TEXT,
    name TEXT,
    group_get TEXT,
    group_set TEXT,
    check_type TEXT,
    check_rule TEXT,
    "range" TEXT,
    type TEXT,
    is_multi INTEGER NOT NULL DEFAULT 0,
    multi_type INTEGER,
    unit TEXT,
    data_type TEXT,
    len_type TEXT,
    len_val INTEGER,
    bit_len INTEGER,
    cid1 TEXT,
    cid2_get TEXT,
    cid2_set TEXT,
    key_set TEXT,
    "precision" INTEGER,
    desensitization TEXT,
    val_defines TEXT,
    sort_no INTEGER,
    enable_set INTEGER,
    bms_type TEXT,
    is_save INTEGER,
    transform_mode TEXT,
    remark TEXT,
    create_time TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_measure_point_protocol_group_get ON measure_point (protocol, group_get);
CREATE INDEX IF NOT EXISTS idx_measure_point_group_set ON measure_point (group_set);

CREATE TABLE IF NOT EXISTS alarm_attribute (
    id INTEGER,
    protocol TEXT,
    name TEXT,
    level_mp_id TEXT,
    dry_mp_id TEXT,
    PRIMARY KEY (protocol, id)
);

CREATE TABLE IF NOT EXISTS mp_permission (
    protocol TEXT,
    role TEXT,
    mp_id TEXT,
    PRIMARY KEY (protocol, role, mp_id)
);

CREATE TABLE IF NOT EXISTS alarm_code (
    id TEXT,
    protocol TEXT NOT NULL,
    code TEXT,
    name TEXT,
    is_multi INTEGER NOT NULL DEFAULT 0,
    is_inspect INTEGER,
    PRIMARY KEY (protocol, code)
);
CREATE INDEX IF NOT EXISTS idx_alarm_code_id ON alarm_code (id);

CREATE TABLE IF NOT EXISTS alarm_config (
    bms_version TEXT,
    mp_id TEXT,
    value TEXT,
    alarm_code TEXT,
    alarm_type INTEGER,
    PRIMARY KEY (bms_version, mp_id, value, alarm_code, alarm_type)
);

CREATE TABLE IF NOT EXISTS operation_code (
    id TEXT,
    bms_version TEXT NOT NULL,
    code TEXT,
    name TEXT,
    sort_no INTEGER,
    PRIMARY KEY (bms_version, code)
);
CREATE INDEX IF NOT EXISTS idx_operation_code_id ON operation_code (id);

CREATE TABLE IF NOT EXISTS alarm_suggestion (
    id TEXT PRIMARY KEY,
    version TEXT,
    suggestion_zh TEXT,
    suggestion_en TEXT
);

CREATE TABLE IF NOT EXISTS inspect_standard_tempate (
    id TEXT,
    bms_version TEXT,
    type INTEGER,
    PRIMARY KEY (bms_version, id)
);

CREATE TABLE IF NOT EXISTS upgrade_param_reset_tpl (
    bms_version TEXT,
    type TEXT,
    target_version TEXT,
    origin_version TEXT,
    mp_id TEXT,
    value_source INTEGER,
    check_must INTEGER,
    fixed_value TEXT
);

CREATE TABLE IF NOT EXISTS device_info (
    id TEXT PRIMARY KEY,
    comm_type TEXT,
    bms_version TEXT,
    bms_type TEXT,
    channel_num TEXT,
    address TEXT,
    serial_num TEXT
);
CREATE INDEX IF NOT EXISTS idx_device_info_channel_address ON device_info (channel_num, address);

CREATE TABLE IF NOT EXISTS real_time_data (
    device_id TEXT,
    mp_id TEXT,
    device_index INTEGER,
    point_index INTEGER,
    val TEXT,
    unit TEXT,
    cur_time TEXT,
    create_time TEXT,
    update_time TEXT,
    PRIMARY KEY (device_id, mp_id, device_index, point_index)
);

CREATE TABLE IF NOT EXISTS history_data (
    device_id TEXT,
    mp_id TEXT,
    device_index INTEGER,
    point_index INTEGER,
    val TEXT,
    unit TEXT,
    cur_time TEXT,
    create_time TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_history_data_device_time ON history_data (device_id, cur_time);
CREATE UNIQUE INDEX IF NOT EXISTS uk_history_data ON history_data (device_id, mp_id, device_index, point_index, cur_time);

CREATE TABLE IF NOT EXISTS history_alarm (
    device_id TEXT,
    alarm_code_id TEXT,
    device_index INTEGER,
    point_index INTEGER,
    start_time TEXT,
    end_time TEXT,
    create_time TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_history_alarm_device_time ON history_alarm (device_id, start_time);

CREATE TABLE IF NOT EXISTS history_operation_record (
    device_id TEXT,
    op_code_id TEXT,
    op_info TEXT,
    op_time TEXT,
    create_time TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_history_operation_record_device_time ON history_operation_record (device_id, op_time);

CREATE TABLE IF NOT EXISTS point_history_data (
    device_id TEXT,
    mp_id TEXT,
    device_index INTEGER,
    point_index INTEGER,
    val TEXT,
    save_time TEXT,
    create_time TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_point_history_data_mp_time ON point_history_data (mp_id, save_time);
CREATE INDEX IF NOT EXISTS idx_point_history_data_device ON point_history_data (device_id);

CREATE TABLE IF NOT EXISTS system_config (
    code TEXT PRIMARY KEY,
    content TEXT,
    create_time TEXT,
    update_time TEXT
);

CREATE TABLE IF NOT EXISTS file_info (
    file_id TEXT PRIMARY KEY,
    file_name TEXT,
    file_path TEXT,
    file_suffix TEXT,
    file_type TEXT
);

CREATE TABLE IF NOT EXISTS file_info_tmp (
    file_id TEXT PRIMARY KEY,
    file_name TEXT,
    file_path TEXT,
    file_suffix TEXT,
    file_type TEXT,
    create_time TEXT
);

CREATE TABLE IF NOT EXISTS inspect_standard (
    id TEXT PRIMARY KEY,
    standard_name TEXT,
    bms_version TEXT,
    point_standard TEXT,
    update_time TEXT
);
CREATE INDEX IF NOT EXISTS idx_inspect_standard_name ON inspect_standard (standard_name);

CREATE TABLE IF NOT EXISTS inspection_task (
    id TEXT PRIMARY KEY,
    name TEXT,
    market_project TEXT,
    site_group_name TEXT,
    site_name_num TEXT,
    site_type TEXT,
    inspection_person TEXT,
    email TEXT,
    phone_num TEXT,
    bms_version TEXT,
    device_ids TEXT,
    battery_num INTEGER,
    inspect_standard_id TEXT,
    inspection_item TEXT,
    status TEXT,
    progress TEXT,
    inspection_item_num INTEGER,
    gmt_create TEXT,
    gmt_modified TEXT,
    begin_time TEXT,
    end_time TEXT,
    mode INTEGER,
    is_upgrade INTEGER NOT NULL DEFAULT 0,
    bms TEXT,
    bdu TEXT,
    upgrade_task_id TEXT
);
CREATE INDEX IF NOT EXISTS idx_inspection_task_name ON inspection_task (name);

CREATE TABLE IF NOT EXISTS inspection_device_status (
    task_id TEXT,
    item INTEGER,
    device_id TEXT,
    result INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (task_id, item, device_id)
);

CREATE TABLE IF NOT EXISTS inspection_parameter_check (
    task_id TEXT,
    device_id TEXT,
    mp_id TEXT,
    realtime_value TEXT,
    standard_value TEXT,
    result INTEGER
);
CREATE INDEX IF NOT EXISTS idx_inspection_parameter_check_task ON inspection_parameter_check (task_id);

CREATE TABLE IF NOT EXISTS inspection_parameter_set (
    task_id TEXT,
    device_id TEXT,
    mp_id TEXT,
    before_value TEXT,
    standard_value TEXT,
    result INTEGER
);
CREATE INDEX IF NOT EXISTS idx_inspection_parameter_set_task ON inspection_parameter_set (task_id);

CREATE TABLE IF NOT EXISTS inspection_batt_data_all (
    task_id TEXT,
    parameter_id TEXT,
    realtime_value TEXT,
    standard_value TEXT,
    result INTEGER,
    detail TEXT,
    PRIMARY KEY (task_id, parameter_id)
);

CREATE TABLE IF NOT EXISTS inspection_batt_data_single (
    task_id TEXT,
    device_id TEXT,
    parameter_id TEXT,
    result INTEGER,
    detail TEXT,
    PRIMARY KEY (task_id, device_id, parameter_id)
);

CREATE TABLE IF NOT EXISTS inspection_batt_alarm (
    task_id TEXT,
    device_id TEXT,
    mp_id TEXT,
    reason TEXT,
    measure TEXT,
    cell_indexs TEXT,
    PRIMARY KEY (task_id, device_id, mp_id)
);

CREATE TABLE IF NOT EXISTS inspection_xls_export_result (
    task_id TEXT,
    device_id TEXT,
    type TEXT,
    file_name TEXT,
    status TEXT,
    file_id TEXT PRIMARY KEY,
    xls_name TEXT,
    start_time TEXT,
    end_time TEXT
);

CREATE TABLE IF NOT EXISTS inspection_item_config (
    inspection_item INTEGER,
    parameter_id TEXT,
    standard TEXT,
    suggestion TEXT,
    PRIMARY KEY (inspection_item, parameter_id)
);

CREATE TABLE IF NOT EXISTS inspection_upgrade_detail (
    task_id TEXT,
    device_id TEXT,
    type TEXT,
    version TEXT,
    file_ids TEXT,
    result INTEGER NOT NULL DEFAULT 0,
    upgrade_status INTEGER,
    upgrade_task_id TEXT,
    PRIMARY KEY (task_id, device_id, type)
);

CREATE TABLE IF NOT EXISTS upgrade_file_info (
    id TEXT PRIMARY KEY,
    battery_model TEXT,
    type TEXT,
    version TEXT,
    file_id TEXT,
    file_use_version TEXT,
    update_time TEXT,
    description TEXT
);
CREATE INDEX IF NOT EXISTS idx_upgrade_file_info_file_id ON upgrade_file_info (file_id);
CREATE INDEX IF NOT EXISTS idx_upgrade_file_info_model_type_version ON upgrade_file_info (battery_model, type, version);

CREATE TABLE IF NOT EXISTS upgrade_task_info (
    id TEXT PRIMARY KEY,
    name TEXT,
    battery_model TEXT,
    status TEXT,
    is_show INTEGER,
    start_time TEXT,
    end_time TEXT,
    update_time TEXT,
    success_num INTEGER,
    failed_num INTEGER
);

CREATE TABLE IF NOT EXISTS upgrade_task_file_info (
    id TEXT,
    type TEXT,
    file_id TEXT,
    sequence INTEGER,
    PRIMARY KEY (id, type)
);

CREATE TABLE IF NOT EXISTS upgrade_task_device_info (
    id TEXT,
    device_id TEXT,
    type TEXT,
    sequence INTEGER,
    is_skip INTEGER NOT NULL DEFAULT 0,
    status TEXT,
    PRIMARY KEY (id, device_id, type)
);

CREATE TABLE IF NOT EXISTS upgrade_task_device_log_info (
    id TEXT,
    device_id TEXT,
    sequence INTEGER,
    upgrade_log TEXT,
    PRIMARY KEY (id, device_id, sequence)
);
