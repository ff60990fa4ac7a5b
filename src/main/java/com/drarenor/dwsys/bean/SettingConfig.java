/*
 * Holds the check settings that CheckService reads from one JSON file with Gson and writes back
 * whole after each change. The project settings hold three check groups (system, container and
 * component), and each group has its own enabled flag and a list of CheckItem entries. Period
 * settings carry an interval and storage settings, and report settings carry an enabled flag and
 * an interval. CheckService goes down from getSettings().getProject_settings() to a group to list,
 * add or remove items, and it sets the two interval_time values. Any nested object stays null
 * until it is set, so a key that is missing from the JSON leaves that object null, a boolean false
 * and an int 0.
 */
package com.drarenor.dwsys.bean;

import java.util.List;

public class SettingConfig {
    /**
     * Root of the tree. Every CheckService method starts here, so a file without this key leaves
     * it null.
     */
    private SettingsEntity settings;

    public SettingsEntity getSettings() {
        return settings;
    }

    public void setSettings(SettingsEntity settings) {
        this.settings = settings;
    }

    /**
     * Groups the three settings areas that CheckService reads: project, period and report.
     */
    public static class SettingsEntity {
        private ProjectSettingsEntity project_settings;
        private PeriodSettingsEntity period_settings;
        private ReportSettingsEntity report_settings;

        public ProjectSettingsEntity getProject_settings() {
            return project_settings;
        }

        public void setProject_settings(ProjectSettingsEntity project_settings) {
            this.project_settings = project_settings;
        }

        public PeriodSettingsEntity getPeriod_settings() {
            return period_settings;
        }

        public void setPeriod_settings(PeriodSettingsEntity period_settings) {
            this.period_settings = period_settings;
        }

        public ReportSettingsEntity getReport_settings() {
            return report_settings;
        }

        public void setReport_settings(ReportSettingsEntity report_settings) {
            this.report_settings = report_settings;
        }

        /**
         * Settings for what a status check covers, split into the three groups that checkDapStatus
         * runs through Checker.
         */
        public static class ProjectSettingsEntity {
            /**
             * checkDapStatus decides what to include from the three group flags below, not from
             * this flag.
             */
            private boolean enabled;
            private CheckSystemEntity check_system;
            private CheckContainerEntity check_container;
            private CheckComponentEntity check_component;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public CheckSystemEntity getCheck_system() {
                return check_system;
            }

            public void setCheck_system(CheckSystemEntity check_system) {
                this.check_system = check_system;
            }

            public CheckContainerEntity getCheck_container() {
                return check_container;
            }

            public void setCheck_container(CheckContainerEntity check_container) {
                this.check_container = check_container;
            }

            public CheckComponentEntity getCheck_component() {
                return check_component;
            }

            public void setCheck_component(CheckComponentEntity check_component) {
                this.check_component = check_component;
            }

            /**
             * Group for the "system" type. CheckService picks it when the type argument equals
             * "system".
             */
            public static class CheckSystemEntity {
                private boolean enabled;
                /**
                 * addCheckItem and removeCheckItem change this list in place and then save the
                 * whole config. If the JSON has no items for the group, it stays null.
                 */
                private List<CheckItem> check_items;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

                public List<CheckItem> getCheck_items() {
                    return check_items;
                }

                public void setCheck_items(List<CheckItem> check_items) {
                    this.check_items = check_items;
                }
            }

            /**
             * Group for the "container" type. It has the same shape as the system group and is
             * chosen by the string "container".
             */
            public static class CheckContainerEntity {
                private boolean enabled;
                private List<CheckItem> check_items;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

                public List<CheckItem> getCheck_items() {
                    return check_items;
                }

                public void setCheck_items(List<CheckItem> check_items) {
                    this.check_items = check_items;
                }
            }

            /**
             * Group for the "component" type. It has the same shape as the system group and is
             * chosen by the string "component".
             */
            public static class CheckComponentEntity {
                private boolean enabled;
                private List<CheckItem> check_items;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

                public List<CheckItem> getCheck_items() {
                    return check_items;
                }

                public void setCheck_items(List<CheckItem> check_items) {
                    this.check_items = check_items;
                }
            }
        }

        /**
         * Period settings. Only interval_time is changed by CheckService, through
         * setCheckSchedule.
         */
        public static class PeriodSettingsEntity {
            /**
             * setCheckSchedule writes this value as given. Nothing in the shown code checks its
             * range.
             */
            private int interval_time;
            private StorageSettingsEntity storage_settings;

            public int getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(int interval_time) {
                this.interval_time = interval_time;
            }

            public StorageSettingsEntity getStorage_settings() {
                return storage_settings;
            }

            public void setStorage_settings(StorageSettingsEntity storage_settings) {
                this.storage_settings = storage_settings;
            }

            /**
             * Storage options kept in the settings file. sitePath takes its root from
             * DWSysConfig's storagePath, not from storage_path.
             */
            public static class StorageSettingsEntity {
                private String storage_policy;
                private String storage_type;
                private String storage_path;

                public String getStorage_policy() {
                    return storage_policy;
                }

                public void setStorage_policy(String storage_policy) {
                    this.storage_policy = storage_policy;
                }

                public String getStorage_type() {
                    return storage_type;
                }

                public void setStorage_type(String storage_type) {
                    this.storage_type = storage_type;
                }

                public String getStorage_path() {
                    return storage_path;
                }

                public void setStorage_path(String storage_path) {
                    this.storage_path = storage_path;
                }
            }
        }

        /**
         * Report settings. setReportSchedule changes interval_time and leaves enabled as it was
         * read.
         */
        public static class ReportSettingsEntity {
            private boolean enabled;
            private int interval_time;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public int getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(int interval_time) {
                this.interval_time = interval_time;
            }
        }
    }

    /**
     * One entry in a check group's list. removeCheckItem finds entries by key, and addCheckItem
     * fills in key, name and type.
     */
    public static class CheckItem {
        /**
         * removeCheckItem matches this with equals against its value argument, so the match is
         * exact and case-sensitive.
         */
        private String key;
        private String name;
        /**
         * addCheckItem sets this to the group name it was called with, for example "container".
         */
        private String type;
        /**
         * addCheckItem never sets ip or port, so items added that way keep them null.
         */
        private String ip;
        private String port;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * String concatenation turns a null field into the text null, so an item added by
         * addCheckItem prints ip='null', port='null'.
         */
        @Override
        public String toString() {
            return "CheckItem{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }

}
