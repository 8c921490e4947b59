-- Standard bands read by logic.standard.WeightStandardHelper; table and columns as
-- logic.bean.weight.WeightStandard maps them. build/aapt.sh turns this file into
-- assets/xmstandarddata.db. Sex 1 male, 2 female (0: any); Index 1..Count in band order
-- (visceral fat from 2: BodyCompositionHolder reads its bands from key 2).
CREATE TABLE Standard (Id INTEGER PRIMARY KEY, Type INT, Name TEXT, Sex INT DEFAULT 0,
    StartAge INT DEFAULT 0, EndAge INT DEFAULT 0, StartHeight INT DEFAULT 0, EndHeight INT DEFAULT 0,
    StartData REAL, EndData REAL, "Index" INT, Count INT, StartWeight REAL DEFAULT 0,
    EndWeight REAL DEFAULT 0, BriefText TEXT, LongText TEXT, lang INT DEFAULT 1);

-- 1 BMI, WHO adult bands
INSERT INTO Standard (Type, Name, StartData, EndData, "Index", Count) VALUES
    (1, 'Underweight', 0, 18.5, 1, 4), (1, 'Normal', 18.5, 25, 2, 4),
    (1, 'Overweight', 25, 30, 3, 4), (1, 'Obese', 30, 60, 4, 4);

-- 2 body fat % by sex and age, Gallagher et al., Am J Clin Nutr 2000;72:694-701
INSERT INTO Standard (Type, Name, Sex, StartAge, EndAge, StartData, EndData, "Index", Count) VALUES
    (2, 'Low', 1, 18, 39, 0, 8, 1, 4), (2, 'Healthy', 1, 18, 39, 8, 20, 2, 4),
    (2, 'Overfat', 1, 18, 39, 20, 25, 3, 4), (2, 'Obese', 1, 18, 39, 25, 60, 4, 4),
    (2, 'Low', 1, 40, 59, 0, 11, 1, 4), (2, 'Healthy', 1, 40, 59, 11, 22, 2, 4),
    (2, 'Overfat', 1, 40, 59, 22, 28, 3, 4), (2, 'Obese', 1, 40, 59, 28, 60, 4, 4),
    (2, 'Low', 1, 60, 120, 0, 13, 1, 4), (2, 'Healthy', 1, 60, 120, 13, 25, 2, 4),
    (2, 'Overfat', 1, 60, 120, 25, 30, 3, 4), (2, 'Obese', 1, 60, 120, 30, 60, 4, 4),
    (2, 'Low', 2, 18, 39, 0, 21, 1, 4), (2, 'Healthy', 2, 18, 39, 21, 33, 2, 4),
    (2, 'Overfat', 2, 18, 39, 33, 39, 3, 4), (2, 'Obese', 2, 18, 39, 39, 60, 4, 4),
    (2, 'Low', 2, 40, 59, 0, 23, 1, 4), (2, 'Healthy', 2, 40, 59, 23, 34, 2, 4),
    (2, 'Overfat', 2, 40, 59, 34, 40, 3, 4), (2, 'Obese', 2, 40, 59, 40, 60, 4, 4),
    (2, 'Low', 2, 60, 120, 0, 24, 1, 4), (2, 'Healthy', 2, 60, 120, 24, 36, 2, 4),
    (2, 'Overfat', 2, 60, 120, 36, 42, 3, 4), (2, 'Obese', 2, 60, 120, 42, 60, 4, 4);

-- 3 body water %: men 50-65, women 45-60
INSERT INTO Standard (Type, Name, Sex, StartData, EndData, "Index", Count) VALUES
    (3, 'Low', 1, 0, 50, 1, 3), (3, 'Standard', 1, 50, 65, 2, 3), (3, 'High', 1, 65, 100, 3, 3),
    (3, 'Low', 2, 0, 45, 1, 3), (3, 'Standard', 2, 45, 60, 2, 3), (3, 'High', 2, 60, 100, 3, 3);

-- 4 skeletal muscle %: mean +- 1 SD of Janssen et al., J Appl Physiol 2000;89:81-88
INSERT INTO Standard (Type, Name, Sex, StartData, EndData, "Index", Count) VALUES
    (4, 'Low', 1, 0, 33.3, 1, 3), (4, 'Standard', 1, 33.3, 43.5, 2, 3), (4, 'High', 1, 43.5, 100, 3, 3),
    (4, 'Low', 2, 0, 25.1, 1, 3), (4, 'Standard', 2, 25.1, 36.1, 2, 3), (4, 'High', 2, 36.1, 100, 3, 3);

-- 5 bone mass kg by sex and body weight: below / at least the Tanita average for the bracket
INSERT INTO Standard (Type, Name, Sex, StartWeight, EndWeight, StartData, EndData, "Index", Count) VALUES
    (5, 'Low', 1, 0, 65, 0, 2.66, 1, 2), (5, 'Standard', 1, 0, 65, 2.66, 10, 2, 2),
    (5, 'Low', 1, 65, 95, 0, 3.29, 1, 2), (5, 'Standard', 1, 65, 95, 3.29, 10, 2, 2),
    (5, 'Low', 1, 95, 500, 0, 3.69, 1, 2), (5, 'Standard', 1, 95, 500, 3.69, 10, 2, 2),
    (5, 'Low', 2, 0, 50, 0, 1.95, 1, 2), (5, 'Standard', 2, 0, 50, 1.95, 10, 2, 2),
    (5, 'Low', 2, 50, 75, 0, 2.40, 1, 2), (5, 'Standard', 2, 50, 75, 2.40, 10, 2, 2),
    (5, 'Low', 2, 75, 500, 0, 2.95, 1, 2), (5, 'Standard', 2, 75, 500, 2.95, 10, 2, 2);

-- 7 visceral fat level 1-30: 1-9 normal, 10-14 high, 15-30 very high
INSERT INTO Standard (Type, Name, StartData, EndData, "Index", Count) VALUES
    (7, 'Normal', 0, 9, 2, 3), (7, 'High', 9, 14, 3, 3), (7, 'Very high', 14, 30, 4, 3);

-- 8 protein %: 16-20 standard
INSERT INTO Standard (Type, Name, StartData, EndData, "Index", Count) VALUES
    (8, 'Low', 0, 16, 1, 3), (8, 'Standard', 16, 20, 2, 3), (8, 'High', 20, 100, 3, 3);

-- the same bands for language codes 2 and 4
INSERT INTO Standard (Type, Name, Sex, StartAge, EndAge, StartData, EndData, "Index", Count, StartWeight, EndWeight, lang)
    SELECT Type, Name, Sex, StartAge, EndAge, StartData, EndData, "Index", Count, StartWeight, EndWeight, l.lang
    FROM Standard, (SELECT 2 AS lang UNION SELECT 4) l WHERE Standard.lang = 1;
