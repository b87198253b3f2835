ALTER TABLE messages ADD COLUMN direction TEXT
ALTER TABLE messages ADD COLUMN sender_reg_id TEXT
ALTER TABLE messages ADD COLUMN header_message TEXT
ALTER TABLE messages ADD COLUMN date TEXT
ALTER TABLE messages ADD COLUMN time TEXT
