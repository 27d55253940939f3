-- The first plant admin: registration mails its approval requests to the plant admins.
INSERT INTO USER_DETAILS (USER_ID, USER_TYPE, ADMIN, APPROVER, ACTIVE, EMAIL_ID)
VALUES ('ADMIN', 'PLANT', 'YES', 'Yes', 1, 'b2b-admin@b2b-portal.example');
