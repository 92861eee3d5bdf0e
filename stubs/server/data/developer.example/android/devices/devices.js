{"hammerhead": "Google Nexus 5", "bacon": "OnePlus One", "mako": "Google Nexus 4"}
