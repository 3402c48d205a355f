-- Schema of the bundled database res/raw/confpal (copied to <data root>/confpal.db by
-- Configuration.copyDatabase). aapt.sh builds target/generated-res/raw/confpal from this script
-- with sqlite3. The app never creates a table itself, so every table it reads or writes is here.
--
-- No data rows: the conference data comes from the server (DataLoader) and the local tables are
-- filled on the device.
--
-- Column types follow the cursor reads: getInt/getLong -> INTEGER, getString -> TEXT,
-- getFloat/getDouble -> REAL. Keys are declared only where the code depends on them:
--   user.id, timestamp.id              targets of REPLACE INTO
--   activity_log.id, log.id            row id returned by DBUtil.insert(), later used by deleteLog/deleteActivityLog
--   note.note_id, captured_data.cap_id local keys the code reads but never writes
--   scorecard.id, scorecard_answer.id  local ids (a new Scorecard/ScorecardAnswer is saved, then read back with its id)
-- Local keys use AUTOINCREMENT, so ids already sent to the server are never reused (and
-- sqlite_sequence, which cleanConferenceData skips, exists). Every other id is the server's and
-- is written as given.

-- Conferences --------------------------------------------------------------------------------

-- Configuration.saveConference inserts (new=1) or updates each row; current is only ever set by
-- UPDATE (makeConferenceCurrent), so it starts at 0 for loadOtherConferences (current!=1).
CREATE TABLE conference (
    id INTEGER,
    name TEXT,
    description TEXT,
    from_date TEXT,
    num_days INTEGER,
    data_version INTEGER,
    convention_center TEXT,
    latitude REAL,
    longitude REAL,
    general_survey_id INTEGER,
    program_survey_id INTEGER,
    speaker_survey_id INTEGER,
    exhibit_survey_id INTEGER,
    logo TEXT,
    city TEXT,
    banner TEXT,
    cid TEXT,
    default_passwd TEXT,
    tzname TEXT,
    current INTEGER DEFAULT 0,
    new INTEGER
);

CREATE TABLE config (
    id INTEGER,
    key TEXT,
    value TEXT
);

-- Sync time per downloaded resource (Constants.TS_ID_*), saved with REPLACE INTO.
CREATE TABLE timestamp (
    id INTEGER PRIMARY KEY,
    data TEXT,
    sync_time TEXT
);

-- Home screen ----------------------------------------------------------------------------------

CREATE TABLE toc (
    id INTEGER,
    title TEXT,
    description TEXT,
    type INTEGER,
    weight INTEGER,
    icon TEXT,
    icon_file_path TEXT,
    object_id INTEGER
);

CREATE TABLE misc_item (
    id INTEGER,
    subject TEXT,
    summary TEXT,
    body TEXT,
    type INTEGER,
    weight INTEGER,
    icon TEXT
);

CREATE TABLE infodesk (
    id INTEGER,
    name TEXT,
    icon TEXT,
    weight INTEGER
);

CREATE TABLE info_qna (
    id INTEGER,
    infodesk_id INTEGER,
    question TEXT,
    answer TEXT,
    icon TEXT,
    weight INTEGER
);

-- status: 0 new, 1 read (markAnnouncementRead).
CREATE TABLE announcement (
    id INTEGER,
    subject TEXT,
    body TEXT,
    type INTEGER,
    object_id INTEGER,
    update_time TEXT,
    status INTEGER
);

CREATE TABLE advertisement (
    id INTEGER,
    description TEXT,
    landscape_image TEXT,
    portrait_image TEXT,
    exhibitor_id INTEGER,
    trigger INTEGER,
    type INTEGER,
    clickable INTEGER,
    weight INTEGER,
    url TEXT,
    max_view INTEGER
);

-- Program ----------------------------------------------------------------------------------------

CREATE TABLE track_type (
    id INTEGER,
    name TEXT,
    ttsname TEXT,
    weight INTEGER
);

-- color: decimal RRRGGGBBB (Configuration.getUIColor).
CREATE TABLE track (
    id INTEGER,
    name TEXT,
    sname TEXT,
    description TEXT,
    weight INTEGER,
    color INTEGER,
    icon TEXT,
    track_type_id INTEGER
);

CREATE TABLE category_type (
    id INTEGER,
    name TEXT,
    value INTEGER,
    target INTEGER,
    weight INTEGER
);

CREATE TABLE category (
    id INTEGER,
    dname TEXT,
    sname TEXT,
    icon TEXT,
    weight INTEGER,
    color INTEGER,
    type INTEGER
);

CREATE TABLE floormap (
    id INTEGER,
    name TEXT,
    file_path TEXT,
    map_address TEXT
);

CREATE TABLE location (
    id INTEGER,
    loc_name TEXT,
    floormap_id INTEGER,
    x INTEGER,
    y INTEGER,
    width INTEGER,
    height INTEGER
);

-- date: yyyy-MM-dd; start_time/end_time: HHMM.
CREATE TABLE session (
    id INTEGER,
    name TEXT,
    description TEXT,
    date TEXT,
    start_time INTEGER,
    end_time INTEGER,
    number TEXT,
    type INTEGER,
    location_id INTEGER,
    track_id INTEGER,
    weight INTEGER,
    host_user_id INTEGER
);

CREATE TABLE session_category (
    session_id INTEGER,
    category_id INTEGER
);

-- timestamp: slide download time (saveSlidesTimestamp), 0 until the slides are downloaded.
CREATE TABLE presentation (
    id INTEGER,
    spid INTEGER,
    subject TEXT,
    summary TEXT,
    session_id INTEGER,
    attachmentlist_id INTEGER,
    show INTEGER,
    slides_avail INTEGER,
    timestamp INTEGER,
    pfrom_rtime INTEGER,
    pto_rtime INTEGER,
    msgboard_id INTEGER
);

CREATE TABLE talk (
    id INTEGER,
    user_id INTEGER,
    session_id INTEGER,
    presentation_id INTEGER,
    functions INTEGER,
    sequence INTEGER
);

CREATE TABLE function (
    name TEXT,
    type INTEGER,
    mask INTEGER
);

CREATE TABLE slide (
    id INTEGER,
    session_id INTEGER,
    title TEXT,
    summary TEXT,
    attachmentlist_id INTEGER,
    timestamp INTEGER
);

CREATE TABLE attachment (
    id INTEGER,
    attachmentlist_id INTEGER,
    description TEXT,
    file_name TEXT,
    file_path TEXT,
    upload_time TEXT,
    file_size INTEGER
);

CREATE TABLE question (
    id INTEGER,
    session_id INTEGER,
    user_id INTEGER,
    body TEXT,
    create_time TEXT,
    create_time_sec INTEGER,
    status INTEGER,
    answer_time TEXT
);

-- People -------------------------------------------------------------------------------------------

-- Also written by Configuration.updateOneUser (REPLACE INTO, password as md5).
CREATE TABLE user (
    id INTEGER PRIMARY KEY,
    email TEXT,
    password TEXT,
    first_name TEXT,
    middle_name TEXT,
    last_name TEXT,
    suffix TEXT,
    prefix TEXT,
    credentials TEXT,
    phone TEXT,
    cellphone TEXT,
    fax TEXT,
    email1 TEXT,
    email2 TEXT,
    photo TEXT,
    bio TEXT,
    organization TEXT,
    title TEXT,
    organization2 TEXT,
    title2 TEXT,
    url TEXT,
    twitter TEXT,
    linkedin TEXT,
    facebook TEXT,
    addr_street1 TEXT,
    addr_street2 TEXT,
    addr_city TEXT,
    addr_state TEXT,
    addr_zip TEXT,
    addr_country TEXT,
    org_staff_functions TEXT,
    indx INTEGER
);

-- directory_optout: bit mask (0x1 hidden from the directory, 0x100 checked in, 0x200 RSVP, ...).
CREATE TABLE attendee (
    id INTEGER,
    user_id INTEGER,
    regid TEXT,
    password TEXT,
    functions INTEGER,
    directory_optout INTEGER
);

CREATE TABLE attendee_badge (
    user_id INTEGER,
    badge_name TEXT
);

-- connection > 0: connected.
CREATE TABLE contact (
    id INTEGER,
    user_id INTEGER,
    contact_user_id INTEGER,
    connection INTEGER
);

-- accept_time/decline_time: '' while the request is pending.
CREATE TABLE conn_request (
    id INTEGER,
    from_user_id INTEGER,
    to_user_id INTEGER,
    personal_msg TEXT,
    request_time TEXT,
    accept_time TEXT,
    decline_time TEXT
);

-- Exhibitors -----------------------------------------------------------------------------------------

CREATE TABLE sponsor_level (
    id INTEGER,
    name TEXT,
    level INTEGER
);

-- Both sponsor_level (read by the exhibitor mapping and loadSponsorsForLevel) and
-- sponsor_level_id (every join and filter) are used by the code.
CREATE TABLE exhibitor (
    id INTEGER,
    name TEXT,
    display_name TEXT,
    description TEXT,
    url TEXT,
    logo TEXT,
    membership_level_logo TEXT,
    floor_url TEXT,
    booth_num TEXT,
    sponsor_level INTEGER,
    sponsor_level_id INTEGER,
    phone TEXT,
    address TEXT,
    contact_user_id INTEGER,
    location_id INTEGER,
    type INTEGER
);

CREATE TABLE exhibitor_category (
    exhibitor_id INTEGER,
    category_id INTEGER
);

CREATE TABLE exhibitor_staff (
    exhibitor_id INTEGER,
    user_id INTEGER
);

CREATE TABLE product (
    id INTEGER,
    exhibitor_id INTEGER,
    name TEXT,
    summary TEXT,
    description TEXT,
    photo TEXT,
    attachmentlist_id INTEGER
);

-- Surveys and scores -------------------------------------------------------------------------------

CREATE TABLE survey (
    id INTEGER,
    survey_id INTEGER,
    name TEXT,
    type INTEGER,
    scope_object_id INTEGER,
    scope_object_type INTEGER,
    weight INTEGER
);

-- The questions of a survey (SurveyIndicator), read by DataLoader.loadSurveyIndicators(surveyId).
CREATE TABLE survey_indicator (
    id INTEGER,
    survey_id INTEGER,
    indicator_id INTEGER,
    answer_type INTEGER,
    body TEXT,
    min_score INTEGER,
    max_score INTEGER
);

CREATE TABLE survey_indicator_choice (
    id INTEGER,
    indicator_id INTEGER,
    label TEXT,
    score INTEGER,
    mask INTEGER,
    weight INTEGER
);

-- A user's answers to one survey about one object (Scorecard); kept by cleanConferenceData.
CREATE TABLE scorecard (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    survey_id INTEGER,
    user_id INTEGER,
    object_id INTEGER,
    object_type INTEGER,
    conference_id INTEGER,
    sent INTEGER
);

-- score_int: -99999 means no numeric score; answer_time in ms.
CREATE TABLE scorecard_answer (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    scorecard_id INTEGER,
    indicator_id INTEGER,
    score_int INTEGER,
    choice_mask INTEGER,
    comment TEXT,
    answer_time INTEGER
);

CREATE TABLE score_type (
    id INTEGER,
    conference_id INTEGER,
    dname TEXT,
    sname TEXT,
    description TEXT,
    image TEXT,
    update_time TEXT
);

CREATE TABLE score_value (
    id INTEGER,
    user_id INTEGER,
    score_type_id INTEGER,
    score INTEGER,
    update_time TEXT
);

-- Groups and chat ----------------------------------------------------------------------------------

-- last_msg_time: epoch seconds, NULL while the group has no messages.
CREATE TABLE groups (
    id INTEGER,
    owner_user_id INTEGER,
    user_id INTEGER,
    type INTEGER,
    name TEXT,
    description TEXT,
    visibility INTEGER,
    enrollment_policy INTEGER,
    msgboard_id INTEGER,
    last_msg_time INTEGER,
    new_msgs INTEGER,
    sync_time TEXT,
    status INTEGER
);

CREATE TABLE group_member (
    id INTEGER,
    group_id INTEGER,
    member_user_id INTEGER,
    join_time TEXT
);

CREATE TABLE group_permission (
    group_id INTEGER,
    object_id INTEGER,
    object_type INTEGER,
    action INTEGER,
    permission INTEGER
);

-- create_time: epoch seconds.
CREATE TABLE msg (
    id INTEGER,
    msgboard_id INTEGER,
    user_id INTEGER,
    subject TEXT,
    body TEXT,
    create_time INTEGER,
    sync_time TEXT,
    status INTEGER
);

CREATE TABLE chatgroup_timestamp (
    chat_group_id INTEGER,
    user_id INTEGER,
    data TEXT,
    sync_time TEXT
);

-- Created on the device -----------------------------------------------------------------------------
-- cleanConferenceData keeps the favorites, notes and captured data (and the scorecards above),
-- but empties the two log tables.

-- interests: 1 favorite, 2 scheduled, 4 checked in, 8 authorized; presentation_id 0 = the session.
CREATE TABLE favorite_session (
    user_id INTEGER,
    session_id INTEGER,
    presentation_id INTEGER,
    interests INTEGER,
    conference_id INTEGER,
    sent INTEGER
);

CREATE TABLE favorite_exhibitor (
    user_id INTEGER,
    exhibitor_id INTEGER,
    interests INTEGER,
    conference_id INTEGER,
    sent INTEGER
);

CREATE TABLE favorite_people (
    user_id INTEGER,
    favorite_user_id INTEGER,
    interests INTEGER,
    conference_id INTEGER,
    sent INTEGER
);

-- note_id: local key; id: the server's id (NULL until the note comes back from the server).
CREATE TABLE note (
    note_id INTEGER PRIMARY KEY AUTOINCREMENT,
    id INTEGER,
    user_id INTEGER,
    object_id INTEGER,
    type INTEGER,
    body TEXT,
    sent INTEGER,
    conference_id INTEGER
);

-- cap_id: local key; id: the server's id (0 until sent). capture_time in ms.
CREATE TABLE captured_data (
    cap_id INTEGER PRIMARY KEY AUTOINCREMENT,
    id INTEGER,
    conference_id INTEGER,
    user_id INTEGER,
    obo_object_type INTEGER,
    obo_object_id INTEGER,
    target_object_type INTEGER,
    target_object_id INTEGER,
    method TEXT,
    data TEXT,
    capture_time INTEGER,
    sent INTEGER
);

-- Logs waiting to be sent; create_time in ms (read with getDouble).
CREATE TABLE activity_log (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    activity_name TEXT,
    user_id INTEGER,
    conference_id INTEGER,
    object_id INTEGER,
    create_time REAL,
    sent INTEGER
);

CREATE TABLE log (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    function TEXT,
    parameters TEXT,
    objects TEXT,
    user_id INTEGER,
    conference_id INTEGER,
    create_time REAL
);
