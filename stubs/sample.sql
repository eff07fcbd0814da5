-- A small sample for the README's start: two vehicles with a few fuel and garage entries each.
INSERT INTO vehicles VALUES (1, 'Golf', 'ABC-123', 'WVWZZZ1KZ6W000001', 'BSE 123456', 1595, 75, 2008);
INSERT INTO vehicles VALUES (2, 'Octavia', 'XYZ-789', 'TMBZZZ1Z0B2000002', 'CAY 654321', 1598, 77, 2012);

INSERT INTO fuel_log (vehicleID, date, odometer, fuelfilled, price) VALUES (1, '2026-10-02', 152300, 42.5, 25500);
INSERT INTO fuel_log (vehicleID, date, odometer, fuelfilled, price) VALUES (1, '2026-10-20', 152900, 40.0, 24400);
INSERT INTO fuel_log (vehicleID, date, odometer, fuelfilled, price) VALUES (1, '2026-11-08', 153450, 38.5, 23870);
INSERT INTO fuel_log (vehicleID, date, odometer, fuelfilled, price) VALUES (2, '2026-10-12', 98100, 45.0, 27000);
INSERT INTO fuel_log (vehicleID, date, odometer, fuelfilled, price) VALUES (2, '2026-11-15', 98850, 41.2, 25132);

INSERT INTO fuel_garage (vehicleID, date, odometer, description, category, price) VALUES (1, '2026-09-15', 151800, 'Oil and filter change', 'Service', 32000);
INSERT INTO fuel_garage (vehicleID, date, odometer, description, category, price) VALUES (1, '2026-11-02', 153200, 'Winter tyres', 'Tyres', 18000);
INSERT INTO fuel_garage (vehicleID, date, odometer, description, category, price) VALUES (2, '2026-10-01', 97900, 'Brake pads', 'Repair', 45500);
